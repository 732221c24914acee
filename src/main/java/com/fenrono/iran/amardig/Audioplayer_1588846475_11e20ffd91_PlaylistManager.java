/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome through local broadcasts. Every step records a PlaylistStatus through updateStatus,
 * which keeps it in a field and also writes it to shared preferences, so the static helpers such
 * as isLoading can read it from any ContextWrapper. A loaded or expanded playlist is kept in the
 * static currentPlaylist, and EXPAND and SAVE read their input from it, so they need a prior LOAD,
 * EXPAND or setCurrentPlaylist. CANCEL is acted on in onStartCommand on the main thread, where it
 * flags cancellation and stops any running loader or expander.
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

public class Audioplayer_1588846475_11e20ffd91_PlaylistManager extends IntentService
{
  /**
   * Written on the worker thread and read in onDestroy and broadcastError, hence volatile; starts
   * as UNKNOWN until the first action runs.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * The loader and expander fields are volatile because onStartCommand cancels them from the main
   * thread while onHandleIntent may still be using them. The loader field is reused for both
   * loading and saving.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  /**
   * Static, so it outlives a single service instance and is shared with the getter and setter
   * below; it holds the last playlist that was loaded or expanded.
   */
  private static Playlist currentPlaylist;

  public Audioplayer_1588846475_11e20ffd91_PlaylistManager()
  {
    super("Audioplayer_1588846475_11e20ffd91_PlaylistManager");
  }

  /**
   * Passing a max age of 0 turns off the staleness check in loadPlaylist, since that check only
   * runs when maxAgeMillis is above zero.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.action.LOAD", null, context, Audioplayer_1588846475_11e20ffd91_PlaylistManager.class);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns null when the stored playlist is stale, missing, unreadable, or when the loader
   * reports it was cancelled or failed. In those last two cases no exception occurs and the status
   * stays LOADING. For example, with maxAgeMillis 86400000 and a stored timestamp 90000000 ms old,
   * the age exceeds the limit and the result is STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null) {
      try {
        // Taken before load, so the age is measured from the moment loading started rather than
        // when it finished.
        long currentTime = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed())) {
          // a stored playlist older than maxAgeMillis (or dated in the future) is treated as stale
          long loaderAgeMillis = currentTime - this.loader.timestamp;
          if ((maxAgeMillis > 0L) && (
            (loaderAgeMillis < 0L) || (loaderAgeMillis > maxAgeMillis))) {
            updateStatus(PlaylistStatus.STALE);
            playlist = null;
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          updateStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
      } catch (FileNotFoundException e) {
        updateStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // While SAVING, the loader field holds the loader that is writing the file, so it is left
    // alone here and only a loading loader gets cancelled.
    if ((this.status != PlaylistStatus.SAVING) && 
      (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
      this.expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      String filename;
      if ("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.action.LOAD".equals(action)) {
        updateStatus(PlaylistStatus.LOADING);
        filename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
        // The one-day default applies only when the extra is absent; createLoadIntent always sends
        // 0.
        long maxAgeMillis = intent.getLongExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((filename == null) || ("".equals(filename))) {
          updateStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation is checked after loading, through the flag, the loader, or an expander
          // left over from an earlier EXPAND in this same service instance.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || 
            ((this.expander != null) && 
            (this.expander.isCancelled()))) {
            updateStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              Intent playlistIntent = new Intent();
              playlistIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.broadcast.PLAYLIST_LOADED");
              playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              playlistIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
              playlistIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              this.broadcastManager.sendBroadcast(playlistIntent);
            }
          } else {
            // The status name tells receivers why nothing loaded, such as STALE, NOT_FOUND or
            // ERROR_LOADING; it can also still read LOADING if the loader failed without throwing.
            Intent playlistIntent = new Intent();
            playlistIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
            playlistIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", this.status.name());
            playlistIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
            this.broadcastManager.sendBroadcast(playlistIntent);
          }
        }
      } else if ("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.action.EXPAND".equals(action))
      {
        updateStatus(PlaylistStatus.EXPANDING);

        // EXPAND works only on currentPlaylist; when it is null, the else branch at the end
        // reports ERROR_EXPANDING with neither filename nor playlist id.
        Playlist playlistToExpand = currentPlaylist;
        if (playlistToExpand != null) {
          String playlistId = playlistToExpand.id;
          Playlist playlist = null;
          // A missing resource id arrives as 0, and getStringArray with 0 throws
          // Resources.NotFoundException, so callers must supply all four ids.
          int filesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID", 0);

          int titlesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);

          int descriptionsResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

          int trackTypesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          filename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
          // A null filename passes this test when the flag is set, but savePlaylist then rejects
          // it with ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          // Checked before any work, so a CANCEL that arrived earlier stops the expansion without
          // building an expander.
          if (this.cancelled) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistToExpand.id);
            return;
          } else if (playlistToExpand != null) {
            Resources resources = getResources();
            if (resources != null) {
              this.expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);

              if (this.expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);

                String[] descriptions = resources.getStringArray(descriptionsResId);

                String[] trackTypes = resources.getStringArray(trackTypesResId);

                // The constructor carries over the id and name, and these lines copy the remaining
                // metadata, so the expanded playlist keeps the source playlist's identity.
                this.expander.author = playlistToExpand.author;
                this.expander.artwork = playlistToExpand.artwork;
                this.expander.description = playlistToExpand.description;
                this.expander.category = playlistToExpand.category;

                playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // The expander is checked again because CANCEL can arrive from onStartCommand while
          // expand is still running.
          if ((this.expander != null) && (this.expander.isCancelled())) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else {
            if (playlist != null) {
              updateStatus(PlaylistStatus.EXPANDED);
              AudioService.onPlaylistExpanded(playlist);
              if (playlist != null) {
                Intent playlistIntent = new Intent();
                playlistIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                playlistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = playlist;
                playlistIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                this.broadcastManager.sendBroadcast(playlistIntent);
              }
              // Saving happens only after the PLAYLIST_EXPANDED broadcast, so receivers see that
              // first and then PLAYLIST_SAVED or ERROR.
              if (saveAfterExpanding)
                savePlaylist(playlist, filename);
            }
            else {
              updateStatus(PlaylistStatus.ERROR_EXPANDING);
              broadcastError(null, playlistId);
            }
          }
        } else {
          updateStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.action.SAVE".equals(action)) {
        // SAVE writes currentPlaylist; a null playlist or empty filename ends in ERROR_SAVING
        // inside savePlaylist.
        updateStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME"));
      } else {
        "com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.action.CANCEL".equals(action);
      }
    }
  }

  /**
   * Runs on the main thread before the intent is queued, so CANCEL reaches the loader or expander
   * the worker is using right now. The cancelled flag is never reset, so later LOAD or EXPAND
   * intents handled by this instance report cancellation.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null) {
      String action = intent.getAction();
      if ("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.action.CANCEL".equals(action)) {
        this.cancelled = true;
        if (this.loader != null)
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (this.expander != null)
          this.expander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Replaces the loader field with one that wraps the playlist to write it. Success sets SAVED and
   * sends PLAYLIST_SAVED, while an IOException sets ERROR_SAVING and sends ERROR with the
   * filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null) || (filename == null) || ("".equals(filename))) {
      updateStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else {
      updateStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader != null)
        try {
          this.loader.save(this, filename);
          updateStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (IOException e) {
          e.printStackTrace();
          updateStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
    }
  }

  /**
   * commit writes synchronously, so readStatus called from another component sees the new value as
   * soon as this returns.
   */
  private void updateStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager", MODE_PRIVATE);
    if ((sharedPrefs != null) && (sharedPrefs.contains("STATUS"))) {
      // Only saveStatus writes this key and it stores enum names, so valueOf finds a matching
      // constant.
      return PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return PlaylistStatus.UNKNOWN;
  }

  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences sharedPrefs = getSharedPreferences("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager", MODE_PRIVATE);
    if (sharedPrefs != null) {
      SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(key, status.name());
        prefsEditor.commit();
      }
    }
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);

    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Carries the current status name so receivers can tell which step failed; the filename and
   * playlist id are added only when they are known.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", this.status.name());

    if (filename != null) {
      intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
    }

    if (playlistId != null) {
      intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * Reads the persisted status, so it reflects the last status written even after the service has
   * stopped. EXPANDING also counts as loading here.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);

    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);

    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as saving here as well, since an expansion may end in a save.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);

    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * Read and written from different threads without synchronization; the value is whatever was
   * last assigned.
   */
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  public static String getActionPrefix()
  {
    // The common prefix of this class's action and broadcast names.
    return "com.fenrono.iran.amardig.Audioplayer_1588846475_11e20ffd91.PlaylistManager.";
  }
}
