/*
 * Loads, expands and saves a playlist on the IntentService worker thread, choosing the job by each
 * intent's action string. Each step records a PlaylistStatus both in the instance field and in
 * private SharedPreferences, so other components can poll progress through the static readStatus
 * helpers, and each outcome is announced as a local broadcast. The last loaded or expanded
 * playlist lives in a static field shared across service instances; expand and save act on it, so
 * a successful load must come first. Cancel intents arrive through onStartCommand on the main
 * thread and set flags that the worker checks after each step.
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

public class Audioplayer_1588847710_45df346e92_PlaylistManager extends IntentService {

  /**
   * An IntentService must always have an empty constructor for the Android
   * system to instantiate it.
  */
  public Audioplayer_1588847710_45df346e92_PlaylistManager() {
    // IntentService uses this string to name its worker thread.
    super( "Audioplayer_1588847710_45df346e92_PlaylistManager" );
  }
  
  /**
   * Namespace for the action and broadcast strings below; the extra keys use a different
   * namespace, so receivers must use those constants.
   */
  public static String prefix() {
    return "com.fenrono.iran.amardig.Audioplayer_1588847710_45df346e92.PlaylistManager.";
  }
  
  /**
   * Equals prefix() without its trailing dot; readStatus and putStatusPref must both use this name
   * to share the stored status.
   */
  private static final String PREFS_NAME =
    "com.fenrono.iran.amardig.Audioplayer_1588847710_45df346e92.PlaylistManager";
  
  private static final String ACTION_LOAD =
    prefix() + "action.LOAD";
  
  public static final String 
    TITLES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID",
    DESCRIPTIONS_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
    FILES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID",
    TRACK_TYPES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID",
    SAVE_AFTER_EXPANDING = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
    FILENAME = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME",
    MAX_AGE_MILLISECS = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS",
    STATUS = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS",
    PLAYLIST_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";
  
  private static final String ACTION_EXPAND =
    prefix() + "action.EXPAND";
  
  private static final String ACTION_SAVE =
    prefix() + "action.SAVE";
  
  private static final String ACTION_CANCEL =
    prefix() + "action.CANCEL";
  
  private static final String PLAYLIST_LOADED =
    prefix() + "broadcast.PLAYLIST_LOADED";
  
  private static final String PLAYLIST_NOT_LOADED =
    prefix() + "broadcast.PLAYLIST_NOT_LOADED";
  
  private static final String PLAYLIST_EXPANDED =
    prefix() + "broadcast.PLAYLIST_EXPANDED";
  
  private static final String PLAYLIST_SAVED =
    prefix() + "broadcast.PLAYLIST_SAVED";
  
  private static final String ERROR =
  prefix() + "broadcast.ERROR";
  
  /**
   * Static, so it outlives a stopped service and is what later EXPAND and SAVE intents operate on.
   */
  private static Playlist currentPlaylist = null;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a cancel intent; nothing in this class clears it for the life of the instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private LocalBroadcastManager broadcastManager;

  /**
   * Creates an intent that loads the playlist from the given file.
   */
  static Intent loadIntent(Context context, String filename) {
    // Explicit intent, so only this service receives it.
    Intent intent = new Intent( 
      ACTION_LOAD, null, context, 
      Audioplayer_1588847710_45df346e92_PlaylistManager.class );
    intent.putExtra( FILENAME, filename );
    // A maximum age of 0 turns off the staleness check in loadPlaylist.
    intent.putExtra( MAX_AGE_MILLISECS, 0L );
    
    return intent;
  }
  
  /**
   * Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O error; a
   * cancelled or failed loader leaves the status at LOADING.
   */
  private Playlist loadPlaylist( String filename, long maxAgeInMillis ) {
    Playlist playlist = null;
    
    loader = new Playlist.PlaylistLoader();
    
    // If, for some reason we can't get a loader we can't continue.
    if ( loader == null ) { return playlist; }
    
    try {
      // Time is sampled before loading, so the age is measured against when the load began.
      long now = System.currentTimeMillis();
      loader.load( this, filename );
      if ( loader.isCancelled() || loader.hasFailed() ) {
        // nop -- playlist will be null
      } else {
        // Example: maxAge 86,400,000 and a timestamp two days old give an age of 172,800,000,
        // which exceeds the limit, so the status is STALE and null is returned; a future timestamp
        // gives a negative age and is also treated as stale.
        long playlistAgeInMillis = now - loader.timestamp;
      
        if ( maxAgeInMillis > 0 && ( playlistAgeInMillis < 0L || playlistAgeInMillis > maxAgeInMillis ) ) {
          setStatus( PlaylistStatus.STALE );
        } else {
          // Only a fresh playlist reaches AudioService.
          playlist = loader.getPlaylist( this );
          setStatus( PlaylistStatus.FRESH );
          // Install the loaded playlist in the player.
          AudioService.onPlaylistLoaded( playlist );
        }
      }
    } catch ( FileNotFoundException e ) {
      // FileNotFoundException is a subclass of IOException, so it must be caught first to get its
      // own status.
      setStatus( PlaylistStatus.NOT_FOUND );
    } catch ( IOException e ) {
      e.printStackTrace();
      setStatus( PlaylistStatus.ERROR_LOADING );
    }
    
    return playlist;
  }
  
  /**
   * Reads the persisted status rather than the field, so callers need only a context, not the
   * service instance; valueOf throws IllegalArgumentException if the stored string names no
   * constant.
   */
  static PlaylistStatus readStatus( ContextWrapper cw ) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences prefs = 
      cw.getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
    
    if ( 
      prefs != null 
      && prefs.contains( "STATUS" ) ) {
      status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
    }
    
    return status;
  }
  
  static void setCurrentPlaylist( Playlist playlist ) {
    currentPlaylist = playlist;
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  static boolean isExpanding( ContextWrapper cw ) {
    return readStatus( cw ) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING also counts as loading here.
   */
  static boolean isLoading( ContextWrapper cw ) {
    PlaylistStatus status = readStatus( cw );
    return status == PlaylistStatus.LOADING 
      || status == PlaylistStatus.EXPANDING;
  }
  
  static boolean isSavingOrExpanding( ContextWrapper cw ) {
    PlaylistStatus status = readStatus( cw );
    return status == PlaylistStatus.SAVING 
      || status == PlaylistStatus.EXPANDING;
  }
  
  /**
   * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise wraps the
   * playlist in a loader and writes it out.
   */
  private void savePlaylist( Playlist playlist, String filename ) {
    if ( playlist == null || filename == null || "".equals( filename ) ) {
      setStatus( PlaylistStatus.ERROR_SAVING );
      broadcastError( filename, null );
      return;
    }
    setStatus( PlaylistStatus.SAVING );
    // Replacing the loader field means onDestroy sees this saving loader, which the SAVING status
    // check there keeps from being cancelled.
    loader = new Playlist.PlaylistLoader( playlist );
    if ( loader == null ) { return; }
    
    try {
      loader.save( this, filename );
      setStatus( PlaylistStatus.SAVED );
      broadcastSaved( filename );
    } catch ( IOException e ) {
      e.printStackTrace();
      setStatus( PlaylistStatus.ERROR_SAVING );
      broadcastError( filename, null );
    }
  }
  
  private void setStatus( PlaylistStatus status ) {
    this.status = status;
    // commit writes the preference synchronously, so a status read right after this call sees the
    // new value.
    putStatusPref( "STATUS", status );
  }
  
  private void broadcastSaved( String filename ) { 
    // Broadcast that the playlist was saved.
    Intent data = new Intent();
    data.setAction( PLAYLIST_SAVED );
    data.addCategory( Intent.CATEGORY_DEFAULT );
    data.putExtra( Audioplayer_1588847710_45df346e92_PlaylistManager.FILENAME, filename );
    broadcastManager.sendBroadcast( data );
  }
  
  private void putStatusPref( String key, PlaylistStatus status ) {
    SharedPreferences prefs = 
      getSharedPreferences( PREFS_NAME, MODE_PRIVATE );
    if ( prefs != null ) {
      SharedPreferences.Editor prefsEdit = prefs.edit();
      if ( prefsEdit != null ) {
        prefsEdit.putString( key, status.name() );
        prefsEdit.commit();
      }
    }
  }
  
  /**
   * The current status name tells receivers which step failed; a null filename or id is simply
   * left out of the intent.
   */
  private void broadcastError( String filename, String playlistId ) {
    Intent data = new Intent();
    data.setAction( ERROR );
    data.addCategory( Intent.CATEGORY_DEFAULT );
    data.putExtra( STATUS, status.name() );
    if ( filename != null ) {
      data.putExtra( Audioplayer_1588847710_45df346e92_PlaylistManager.FILENAME, filename );
    }
    if ( playlistId != null ) {
      data.putExtra( Audioplayer_1588847710_45df346e92_PlaylistManager.PLAYLIST_ID, playlistId );
    }
    broadcastManager.sendBroadcast( data );
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    // onCreate runs before any intent is handled, so broadcastManager is set whenever a broadcast
    // is sent.
    broadcastManager = LocalBroadcastManager.getInstance( this );
  }

  @Override
  public void onDestroy() {
    // Cancel a load in progress unless a save is underway, and cancel any
    // expansion in progress.
    if ( status != PlaylistStatus.SAVING && loader != null && ( loader.isPending() || loader.isRunning() ) ) {
      // Cancels by writing the loader state directly.
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    
    if ( expander != null && ( expander.isPending() || expander.isRunning() ) ) {
      expander.cancel();
    }
    
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent( Intent intent ) {
    if ( intent == null ) { return; }
    
    final String action = intent.getAction();
    if ( ACTION_LOAD.equals( action ) ) {
      // LOADING is recorded before the filename check, so even a bad request leaves a status trail
      // ending in ERROR_LOADING.
      setStatus( PlaylistStatus.LOADING );
      final String filename = intent.getStringExtra( FILENAME );
      // The one-day default (86,400,000 ms) applies only when the extra is absent; loadIntent
      // always supplies 0.
      final long maxAge = intent.getLongExtra( MAX_AGE_MILLISECS, 1000L * 60L * 60L * 24L );
      if ( filename == null || "".equals( filename ) ) {
        setStatus( PlaylistStatus.ERROR_LOADING );
        broadcastError( filename, null );
        return;
      }
      
      Playlist playlist = loadPlaylist( filename, maxAge );
      
      // Checked after loading, so a cancel reports CANCELLED_LOADING even when
      // AudioService.onPlaylistLoaded already ran inside loadPlaylist.
      if ( cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()) ) {
        setStatus( PlaylistStatus.CANCELLED_LOADING );
        broadcastError( filename, null );
        return;
      }
      
      if ( playlist != null ) {
        if ( playlist != null ) {
          // Broadcast the newly loaded playlist.
          Intent data = new Intent();
          data.setAction( PLAYLIST_LOADED );
          data.addCategory( Intent.CATEGORY_DEFAULT );
          // Stored before broadcasting so receivers calling getCurrentPlaylist see the new
          // playlist.
          setCurrentPlaylist( playlist );
          data.putExtra( FILENAME, filename );
          data.putExtra( PLAYLIST_ID, playlist.id );
          broadcastManager.sendBroadcast( data );
        }
      } else {
        // Broadcast the failure to load.
        Intent data = new Intent();
        data.setAction( PLAYLIST_NOT_LOADED );
        data.addCategory( Intent.CATEGORY_DEFAULT );
        // STATUS here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader
        // reported failure.
        data.putExtra( STATUS, status.name() );
        data.putExtra( FILENAME, filename );
        broadcastManager.sendBroadcast( data );
      }
    } else if ( ACTION_EXPAND.equals( action ) ) { 
      setStatus( PlaylistStatus.EXPANDING );
      final Playlist playlist = getCurrentPlaylist();
      String playlistId = null;
      
      if ( playlist == null ) { 
        setStatus( PlaylistStatus.ERROR_EXPANDING );
        broadcastError( null, null );
      } else {
        playlistId = playlist.id;
        // A missing resource id stays 0, which getStringArray rejects with
        // Resources.NotFoundException.
        int titlesRes = intent.getIntExtra( TITLES_RES_ID, 0 );
        int descriptionsRes = intent.getIntExtra( DESCRIPTIONS_RES_ID, 0 );
        int filesRes = intent.getIntExtra( FILES_RES_ID, 0 );
        int trackTypesRes = intent.getIntExtra( TRACK_TYPES_RES_ID, 0 );
        String filename = intent.getStringExtra( FILENAME );
        // A null filename passes this test, since "".equals(null) is false, and savePlaylist then
        // rejects it with ERROR_SAVING.
        boolean save = ( ! "".equals( filename ) ) ? intent.getBooleanExtra( SAVE_AFTER_EXPANDING, false ) : false;
  
        Playlist expandedPlaylist = null;
        if ( cancelled ) {
          setStatus( PlaylistStatus.CANCELLED_EXPANDING );
          broadcastError( null, playlist.id );
          return;
        } else if ( playlist != null ) {
          Resources resources = getResources();
          if ( resources != null ) {
            expander = new Playlist.PlaylistExpander( playlist.id, playlist.name );
            if ( expander != null ) {
              String [] filenames = resources.getStringArray( filesRes );
              String [] titles = resources.getStringArray( titlesRes );
              String [] descriptions = resources.getStringArray( descriptionsRes );
              String [] trackTypes = resources.getStringArray( trackTypesRes );
              
              // Metadata is copied from the loaded playlist so the expanded one keeps it.
              expander.timestamp = playlist.timestamp;
              expander.author = playlist.author;
              expander.description = playlist.description;
              expander.coverArt = playlist.coverArt;
              
              // The four arrays are handed to the expander side by side, one entry per track.
              expandedPlaylist = expander
                .expand( filenames, titles, descriptions, trackTypes )
                .build();
            }
          }
        }
        
        // Checked first, so a cancelled expansion never replaces the current playlist or reaches
        // AudioService.
        if ( expander != null && expander.isCancelled() ) {
          setStatus( PlaylistStatus.CANCELLED_EXPANDING );
          broadcastError( null, playlistId );
        } else if ( expandedPlaylist != null ) {
          setStatus( PlaylistStatus.EXPANDED );
          AudioService.onPlaylistExpanded( expandedPlaylist );
          
          // Broadcast the newly expanded playlist.
          if ( expandedPlaylist != null ) {
            final Intent data = new Intent();
            data.setAction( PLAYLIST_EXPANDED );
            data.addCategory( Intent.CATEGORY_DEFAULT );
            setCurrentPlaylist( expandedPlaylist );
            data.putExtra( PLAYLIST_ID, expandedPlaylist.id );
            broadcastManager.sendBroadcast( data );
          }
          
          // Saving follows the EXPANDED broadcast and sends its own SAVED or ERROR broadcast.
          if ( save ) {
            savePlaylist( expandedPlaylist, filename );
          }
        } else {
          setStatus( PlaylistStatus.ERROR_EXPANDING );
          broadcastError( null, playlistId );
        }
      }
    } else if ( ACTION_SAVE.equals( action ) ) { 
      // savePlaylist may at once replace this with ERROR_SAVING if there is no playlist or
      // filename.
      setStatus( PlaylistStatus.SAVING );
      savePlaylist( getCurrentPlaylist(), intent.getStringExtra( FILENAME ) );
    } else if ( ACTION_CANCEL.equals( action ) ) {
      // Cancelling is handled in onStartCommand.
    }
  }

  /**
   * Runs on the main thread before the intent is queued, so a cancel takes effect while the worker
   * is busy; the cancel intent is still passed to super and later reaches onHandleIntent, where it
   * does nothing.
   */
  @Override
  public int onStartCommand( Intent intent, int flags, int startId ) {
    // Cancel any load or expansion in progress.
    if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {
      cancelled = true;
      if ( loader != null ) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if ( expander != null ) {
        expander.cancel();
      }
      // Asks the system to stop the service, which leads to onDestroy.
      stopSelf();
    } 
    return super.onStartCommand( intent, flags, startId );
  }
  
  
}
