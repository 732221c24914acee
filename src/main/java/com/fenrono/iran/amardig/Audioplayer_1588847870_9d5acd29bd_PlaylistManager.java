/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * choosing the work by the intent action. Each step records a PlaylistStatus both in a volatile
 * field and in private SharedPreferences, so other components can poll it through the static
 * status helpers. Each outcome is also sent as a local broadcast carrying the filename, the
 * playlist id or the status name. The static currentPlaylist links the steps: a successful load or
 * expansion stores its result there, and expand and save read it as their input. Cancel requests
 * are handled in onStartCommand before they reach the worker queue, and they mark the active
 * loader and expander as cancelled.
 */
package com.fenrono.iran.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588847870_9d5acd29bd_PlaylistManager extends IntentService {

  /**
   * Mirrors the value written to preferences by setStatus, so broadcastError and the not-loaded
   * broadcast can report it without reading preferences back.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Holds the loader for the load or save currently running, so onStartCommand and onDestroy can
   * mark it cancelled from another thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a cancel request and never cleared on this instance, so once set, later load and
   * expand requests on the same instance report cancellation.
   */
  private volatile boolean              cancelled;

  /**
   * Shared by all instances and callers: a load or expand writes it, and expand and save read it
   * as their input.
   */
  private static Playlist currentPlaylist = null;

  private LocalBroadcastManager broadcaster;

  static  Playlist getCurrentPlaylist() { return currentPlaylist; }
  static  void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

  public Audioplayer_1588847870_9d5acd29bd_PlaylistManager() {
    super(Audioplayer_1588847870_9d5acd29bd_PlaylistManager.class.getSimpleName());
  }

  /**
   * Action and broadcast names share this prefix, so receivers can filter on the full broadcast
   * strings built below.
   */
  public static String getActionPrefix()       { return "com.fenrono.iran.amardig.Audioplayer_1588847870_9d5acd29bd" + ".PlaylistManager" + "."; }
  private static String getBroadcastPrefix()   { return getActionPrefix() + "broadcast" + "."; }
  private static String readablePrefix()       { return "com.fenrono.iran.amardig.PlaylistManager" + "."; }

  /**
   * Names the preferences file that storeStatus writes and readStatus reads, so both must keep
   * using this same name.
   */
  private static   String getSavePrefsName()  { return "com.fenrono.iran.amardig.Audioplayer_1588847870_9d5acd29bd" + ".PlaylistManager"; }
  private static final String KEY_STATUS      = "STATUS";

  /**
   * Intent extra keys use a shorter prefix than the action names, and the same keys are reused in
   * the outgoing broadcasts.
   */
  private static final String EXTRA_FILENAME          = readablePrefix() + "extra.FILENAME";
  private static final String EXTRA_MAX_AGE           = readablePrefix() + "extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID      = readablePrefix() + "extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID     = readablePrefix() + "extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = readablePrefix() + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID= readablePrefix() + "extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_PLAYLIST_ID       = readablePrefix() + "extra.PLAYLIST_ID";
  private static final String EXTRA_SAVE_AFTER        = readablePrefix() + "extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS            = readablePrefix() + "extra.STATUS";

  private static final String ACTION_LOAD     = getActionPrefix() + "action.LOAD";
  private static final String ACTION_SAVE     = getActionPrefix() + "action.SAVE";
  private static final String ACTION_EXPAND   = getActionPrefix() + "action.EXPAND";
  private static final String ACTION_CANCEL   = getActionPrefix() + "action.CANCEL";

  private static final String BROADCAST_PLAYLIST_LOADED       = getBroadcastPrefix() + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_SAVED        = getBroadcastPrefix() + "PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_EXPANDED     = getBroadcastPrefix() + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_ERROR                 = getBroadcastPrefix() + "ERROR";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED   = getBroadcastPrefix() + "PLAYLIST_NOT_LOADED";

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, because that check only runs
   * when the age limit is positive.
   */
  static Intent createLoadIntent(Context context, String filename) {
    return new Intent(ACTION_LOAD, null, context, Audioplayer_1588847870_9d5acd29bd_PlaylistManager.class)
        .putExtra(EXTRA_FILENAME, filename)
        .putExtra(EXTRA_MAX_AGE, 0L);
  }

  /**
   * Returns UNKNOWN when no status has been stored yet; a stored value must match a PlaylistStatus
   * constant name, because Enum.valueOf throws on any other string.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(getSavePrefsName(), MODE_PRIVATE);
    if (prefs != null && prefs.contains(KEY_STATUS))
      result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    return result;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // While a save is running the loader holds the playlist being written, so it is left unmarked;
    // only a pending or running load is flagged as cancelled.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if (expander != null && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A cancel must act here rather than in onHandleIntent, because the worker handles intents one
    // at a time and would only reach it after the current job finished.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (expander != null)
        expander.cancel();
      stopSelf();
    }
    // The cancel intent is still passed on and queued; when the worker reaches it, the empty
    // CANCEL branch in onHandleIntent does nothing.
    return super.onStartCommand(intent, flags, startId);
  }

  private void storeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(getSavePrefsName(), MODE_PRIVATE);
    if (prefs == null)
      return;
    SharedPreferences.Editor prefsEditor = prefs.edit();
    if (prefsEditor == null)
      return;
    prefsEditor.putString(key, status.name());
    // commit writes synchronously, so the status is already stored before the broadcast that
    // follows a setStatus call.
    prefsEditor.commit();
  }

  private void setStatus(PlaylistStatus status) {
    this.status = status;
    storeStatus(KEY_STATUS, status);
  }

  /**
   * The status name lets receivers tell a cancellation apart from a load, expand or save error,
   * since all of them share this one action.
   */
  private void broadcastError(String filename, String playlist_id) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null)
      intent.putExtra(EXTRA_FILENAME, filename);
    if (playlist_id != null)
      intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
    broadcaster.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(intent);
  }

  /**
   * Each branch sets a working status first, then one final status, and sends exactly one result
   * broadcast; an expand that saves afterwards also sends the save's own broadcast.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Playlist playlist = null;

    if (intent != null) {
      String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The one-day default applies only when the intent has no max-age extra; createLoadIntent
        // always sends 0.
        long   maxAge   = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        playlist = loadPlaylist(filename, maxAge);
        // A cancellation overrides any result: even a playlist that loaded is dropped, and
        // CANCELLED_LOADING is reported instead.
        if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }

        // Publishing to currentPlaylist before the broadcast lets receivers read the new playlist
        // through getCurrentPlaylist straight away.
        if (playlist != null) {
          if (playlist != null) {
            Intent result = new Intent();
            result.setAction(BROADCAST_PLAYLIST_LOADED);
            result.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            result.putExtra(EXTRA_FILENAME, filename);
            result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(result);
          }
        } else {
          Intent result = new Intent();
          result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          result.addCategory(Intent.CATEGORY_DEFAULT);
          // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING, or
          // still LOADING when the loader failed while reading.
          result.putExtra(EXTRA_STATUS, status.name());
          result.putExtra(EXTRA_FILENAME, filename);
          broadcaster.sendBroadcast(result);
        }
        return;
      } // if LOAD
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Copied into a local so the whole expansion works on one playlist, even if
        // currentPlaylist is replaced during the work.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          String           playlist_id              = sourcePlaylist.id;
          int              files_res_id             = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int              titles_res_id            = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int              descriptions_res_id      = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int              track_types_res_id       = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String           filename                 = intent.getStringExtra(EXTRA_FILENAME);
          // A missing filename is null, not "", so with the save flag set the save is still
          // attempted; savePlaylist then reports ERROR_SAVING for the null name.
          boolean          saveAfterExpanding       = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER, false);

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
            return;
          } else if (sourcePlaylist != null) {
            Resources res = getResources();
            if (res != null) {
              // The expander takes the source id and title, and the copied author, URLs and
              // language, so the expanded playlist keeps the source's metadata.
              expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
              if (expander != null) {
                String[] files                  = res.getStringArray(files_res_id);
                String[] titles                 = res.getStringArray(titles_res_id);
                String[] descriptions           = res.getStringArray(descriptions_res_id);
                String[] track_types            = res.getStringArray(track_types_res_id);
                expander.author           = sourcePlaylist.author;
                expander.baseUrl          = sourcePlaylist.baseUrl;
                expander.artworkUrl       = sourcePlaylist.artworkUrl;
                expander.language         = sourcePlaylist.language;
                playlist = expander.expand(files, titles, descriptions, track_types).build();
              }
            }
          }
          // Checked after expansion because a cancel arriving during expand() still lets build()
          // return a playlist, which is discarded here.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist_id);
            return;
          }

          if (playlist != null) {
            // Broadcast the expanded playlist before it gets saved.
            setStatus(PlaylistStatus.EXPANDED);

            // The audio service is told before the broadcast goes out, so it already has the
            // playlist by the time receivers react to it.
            AudioService.onPlaylistExpanded(playlist);

            if (playlist != null) {
              Intent result = new Intent();
              result.setAction(BROADCAST_PLAYLIST_EXPANDED);
              result.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcaster.sendBroadcast(result);
            }
            // The save runs after the EXPANDED broadcast, so listeners get the playlist before the
            // status moves on to SAVING.
            if (saveAfterExpanding)
              savePlaylist(playlist, filename);
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist_id);
          }
        }
        return;
      } // if EXPAND
      else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever currentPlaylist holds at this moment; if no load or expansion has set it,
        // savePlaylist reports ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      } // if SAVE
      else if (ACTION_CANCEL.equals(action)) {
      }
    } // if non-null intent
  } // onHandleIntent

  /**
   * Returns null for cancellation, read failure, staleness or errors, and sets FRESH, STALE,
   * NOT_FOUND or ERROR_LOADING to show which case happened.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist result = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is taken before reading, so slow file reading does not add to the measured age.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if (loader.isCancelled() || loader.hasFailed())
          // cancelled or failed while reading, so there is nothing to parse
          return null;
        // Example: now = 1,000,000, a timestamp of 900,000 and a max age of 50,000 give an age of
        // 100,000, which is over the limit, so the result is STALE; a timestamp later than now
        // gives a negative age and is also treated as stale.
        long age = now - loader.timestamp;
        if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
          return null;
        }
        // Parsing happens only after the freshness check, so a stale file is never turned into a
        // Playlist.
        result = loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(result);
      } catch (FileNotFoundException ex) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return result;
  }

  /**
   * Sends its own broadcasts in every case, so callers need not report the result.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    // The new loader replaces the field, so a cancel sent while saving marks this save loader,
    // although onDestroy skips it while the status is SAVING.
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null)
      return;
    try {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    } catch (IOException ex) {
      ex.printStackTrace();
      // A failed write leaves the status at ERROR_SAVING; the in-memory playlist is unchanged and
      // can be saved again.
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

}
