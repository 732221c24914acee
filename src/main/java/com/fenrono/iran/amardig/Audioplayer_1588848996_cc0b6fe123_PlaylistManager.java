/*
 * Loads, expands and saves a playlist on a background worker, handling one queued request at a
 * time, and reports each outcome through local broadcasts. onHandleIntent sends LOAD, EXPAND and
 * SAVE actions to loadPlaylist, the expander and savePlaylist. Each step records a PlaylistStatus
 * both in a field and in private shared preferences, so the static query methods can read progress
 * from any context. A successfully loaded or expanded playlist is kept in a static field, which
 * SAVE and EXPAND later read. A CANCEL request is caught in onStartCommand on the main thread,
 * where it flags and cancels the running loader or expander.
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

public class Audioplayer_1588848996_cc0b6fe123_PlaylistManager extends IntentService
{
  private static final String KEY_PREFIX = "com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager."; //$NON-NLS-1$
  /**
   * Name of the private preferences file that holds the persisted status under the key STATUS; the
   * worker and the static query methods share the status only through this file.
   */
  private static final String PREF_NAME = "com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager"; //$NON-NLS-1$
  /**
   * Shared by all instances and static callers. It is replaced after a successful load or
   * expansion and read by SAVE and EXPAND, so it stays null until one of those succeeds or
   * setCurrentPlaylist is called.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Volatile because the worker thread writes it while onDestroy, on the main thread, reads it.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Kept in fields rather than locals so that onStartCommand and onDestroy, running on the main
   * thread, can reach and cancel the one in use.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL request and never cleared, so once set it marks every later LOAD and
   * EXPAND handled by this instance as cancelled.
   */
  private volatile boolean cancelled;
  
  public Audioplayer_1588848996_cc0b6fe123_PlaylistManager()
  {
    // The string names the worker thread that IntentService creates.
    super("Audioplayer_1588848996_cc0b6fe123_PlaylistManager");
  }
  
  /**
   * A max age of 0 turns off the staleness test in loadPlaylist, so the file is accepted however
   * old it is; an intent without that extra gets the one-day default in onHandleIntent instead.
   */
  static Intent buildLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.action.LOAD", null, context, Audioplayer_1588848996_cc0b6fe123_PlaylistManager.class);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the playlist only when the file was read, the loader neither cancelled nor failed, and
   * the age test passed. Otherwise it returns null, and the status (STALE, NOT_FOUND,
   * ERROR_LOADING, or the caller's LOADING) tells why.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (loader != null)
    {
      try
      {
        // Taken before the read, so the time spent loading does not count toward the file's age.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if ((!loader.isCancelled()) && (!loader.hasFailed()))
        {
          // A positive max age marks older (or future-dated) files as stale
          long cacheAge = now - loader.timestamp;
          // With maxAgeMillis 5000, now 10000 and a timestamp of 4000, the age is 6000, which is
          // over the limit, so STALE is stored and null is returned; a timestamp of 12000 gives
          // -2000 and is stale too.
          if ((maxAgeMillis > 0L) && ((cacheAge < 0L) || (cacheAge > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
      }
      catch (FileNotFoundException e)
      {
        // A missing file gets its own status, kept apart from other read errors.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
  
  static PlaylistStatus getStatus(ContextWrapper context)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    // Reads the value persisted by setStatus, so it works from any context even while no instance
    // of this service exists; with no stored value the result stays UNKNOWN.
    SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if ((prefs != null) && 
      (prefs.contains("STATUS"))) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return result;
  }
  
  public static String getKeyPrefix()
  {
    return KEY_PREFIX;
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A missing playlist, or a null or empty name, fails at once with ERROR_SAVING and an error
    // broadcast that carries the name as given.
    if ((playlist == null) || (filename == null) || ("".equals(filename)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    // A new loader wraps the playlist and replaces any earlier one. Because status is SAVING,
    // onDestroy leaves this loader alone.
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null) {
      return;
    }
    try
    {
      loader.save(this, filename);
      setStatus(PlaylistStatus.SAVED);
      broadcastPlaylistSaved(filename);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }
  
  /**
   * Every status change goes through here, so the field and the persisted copy hold the same
   * value.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus("STATUS", newStatus);
  }
  
  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
    localBroadcastManager.sendBroadcast(intent);
  }
  
  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so the status is stored before the following broadcast lets
        // other components query it.
        editor.commit();
      }
    }
  }
  
  /**
   * The STATUS extra is read from the current field, so callers store the error status before
   * calling this.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    localBroadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper context)
  {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A running or pending load is marked cancelled, but not while the status is SAVING, so
    // destroying the service does not cancel a save in progress.
    if ((status != PlaylistStatus.SAVING) && (loader != null) && ((loader.isRunning()) || (loader.isPending()))) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && ((expander.isRunning()) || (expander.isPending()))) {
      expander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored before the filename is checked, so even a rejected request passes
        // through it.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
        // Without the extra, the limit is 86400000 ms, which is one day.
        long maxAgeMillis = intent.getLongExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename == null) || ("".equals(filename)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
          return;
        }
        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        // Cancellation takes priority over the result: a playlist loaded before the flag was seen
        // is reported as CANCELLED_LOADING and not broadcast as loaded.
        if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        } else if (playlist != null) {
          broadcastPlaylistLoaded(playlist, filename);
        } else {
          // Reached for STALE, NOT_FOUND, ERROR_LOADING, or a loader that failed without an
          // exception; the broadcast carries whichever status is current.
          broadcastPlaylistNotLoaded(filename);
        }
      }
      else if ("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist oldPlaylist = currentPlaylist;
        Playlist newPlaylist = null;
        // Expansion needs a playlist already held from an earlier load, an expansion or
        // setCurrentPlaylist.
        if (oldPlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
        else
        {
          String oldPlaylistId = oldPlaylist.id;
          boolean saveAfterExpanding = false;
          
          int filesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
          // A null filename passes this test, so with the flag set the later save still runs and
          // reports ERROR_SAVING; only an empty name turns saving off.
          if ((!"".equals(filename)) && (intent.getBooleanExtra("com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          }
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylist.id);
            return;
          }
          else
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander starts from the old playlist's id, title and four arrays, then expand
              // is given the four resource arrays.
              expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
              if (expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.files = oldPlaylist.files;
                expander.titles = oldPlaylist.titles;
                expander.descriptions = oldPlaylist.descriptions;
                expander.trackTypes = oldPlaylist.trackTypes;
                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A CANCEL arriving during expand can mark the expander cancelled; that is checked
          // before newPlaylist is used.
          if ((expander != null) && (expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, oldPlaylistId);
          }
          else if (newPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // The order is AudioService, then the broadcast, then the optional save. The save's
            // own SAVED or ERROR_SAVING status then overwrites EXPANDED.
            AudioService.onPlaylistExpanded(newPlaylist);
            broadcastPlaylistExpanded(newPlaylist);
            if (saveAfterExpanding) {
              savePlaylist(newPlaylist, filename);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, oldPlaylistId);
          }
        }
      }
      else if ("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        String saveFilename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
        // currentPlaylist may still be null here, and savePlaylist turns that into ERROR_SAVING.
        savePlaylist(currentPlaylist, saveFilename);
      }
      // Cancellation is handled in onStartCommand
      else if ("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.action.CANCEL".equals(action)) {}
    }
  }
  
  private void broadcastPlaylistLoaded(Playlist playlist, String filename)
  {
    if (playlist != null)
    {
      Intent intent = new Intent();
      intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The static field is set before sending, so receivers that call getCurrentPlaylist get this
      // playlist.
      currentPlaylist = playlist;
      intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
      intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      localBroadcastManager.sendBroadcast(intent);
    }
  }
  
  private void broadcastPlaylistNotLoaded(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", status.name());
    intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
    localBroadcastManager.sendBroadcast(intent);
  }
  
  private void broadcastPlaylistExpanded(Playlist playlist)
  {
    if (playlist != null)
    {
      Intent intent = new Intent();
      intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Set before the broadcast for the same reason as in broadcastPlaylistLoaded.
      currentPlaylist = playlist;
      intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
      localBroadcastManager.sendBroadcast(intent);
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs on the main thread as each request arrives, before it is queued, so a CANCEL can
    // reach work running on the worker. The super call still queues the intent, and onHandleIntent
    // then ignores it.
    if ((intent != null) && ("com.fenrono.iran.amardig.Audioplayer_1588848996_cc0b6fe123.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      // Called without a start id, so stopping does not wait on which queued requests have been
      // handled.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
