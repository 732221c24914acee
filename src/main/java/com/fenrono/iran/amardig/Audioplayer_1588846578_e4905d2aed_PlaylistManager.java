/*
 * Runs playlist load, expand, save and cancel requests as an Android IntentService, one queued
 * intent at a time on a worker thread, and reports each outcome through local broadcasts. Each
 * step records a PlaylistStatus both in a field and in a private SharedPreferences file, so the
 * static helpers can answer status queries without a running service. The loaded or expanded
 * playlist is kept in a static field shared with callers. Expanding and plain saving both read
 * that field, so a load or setCurrentPlaylist must come first. Cancel requests are caught in
 * onStartCommand on the main thread and flagged through volatile fields that the worker checks
 * after loading and after expanding.
 */
package com.fenrono.iran.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1588846578_e4905d2aed_PlaylistManager extends IntentService{
	
	/**
	 * Actions and broadcasts share the prefix returned by getActionPrefix; the extras use a
	 * shorter prefix without the player segment.
	 */
	private static final String ACTION_LOAD = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.action.CANCEL";
    
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_TITLES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_FILES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_FILENAME = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    
    /**
     * Key for the current status name, in the preferences file that getStatus and storeStatus both
     * open under the same name.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Worker-side copy of the last status written by setStatus. broadcastError and
     * broadcastPlaylistNotLoaded put its name into their intents, so setStatus must run before
     * them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;
   	/**
   	 * These are volatile because onStartCommand and onDestroy run on the main thread, while
   	 * onHandleIntent replaces and reads them on the worker thread.
   	 */
   	private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;     
    /**
     * Static so the playlist outlives this service instance and is visible to the static
     * accessors; both success broadcasts overwrite it.
     */
    private static Playlist playlist;    
    /**
     * Set only in onStartCommand and never cleared, so after a cancel every later load or expand
     * in this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1588846578_e4905d2aed_PlaylistManager() {
        super("Audioplayer_1588846578_e4905d2aed_PlaylistManager");
    }
     
    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which needs maxAge above zero;
     * intents without this extra get a one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
      
    	Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1588846578_e4905d2aed_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
    
    }
    
    public static String getActionPrefix() {
  
    	return "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager.";
    
    }

    /**
     * EXPANDING counts as both saving and loading, so while an expansion runs isSaving and
     * isLoading both return true.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        
    	PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
      
    	PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        
    	return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    
    }
    
    /**
     * Reads the persisted status rather than the field, so it works without a running service, and
     * returns UNKNOWN when nothing is stored. valueOf accepts only exact constant names, which
     * storeStatus writes via name().
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
     
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
                "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager", MODE_PRIVATE);
        
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    
    }
    
    static Playlist getCurrentPlaylist() {
        
    	return playlist;
   
    }

    static void setCurrentPlaylist(Playlist playlist) {
   
    	Audioplayer_1588846578_e4905d2aed_PlaylistManager.playlist = playlist;
   
    }

    @Override
    public void onCreate() {
        
    	super.onCreate();
        // Must run before any broadcast helper, since each of them sends through this manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
   
    }
    
    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    
    }

    
    @Override
    protected void onHandleIntent(Intent intent) {
       
    	if (intent != null) {
            
    		String action = intent.getAction();
            
    		// The status goes to LOADING first. It then ends as ERROR_LOADING, as
    		// CANCELLED_LOADING, or as whatever loadPlaylist set before the loaded or not-loaded
    		// broadcast.
    		if (ACTION_LOAD.equals(action)) {
                
    			setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // An empty or absent filename fails at once, without creating a loader.
                if (filename == null || "".equals(filename)) {

                	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;

                }

                Playlist playlist = loadPlaylist(filename, maxAge);

                // Cancellation is checked only after loadPlaylist returns, so a cancelled load
                // overrides any status it set: FRESH becomes CANCELLED_LOADING and no loaded
                // broadcast is sent, though AudioService was already told of the playlist inside
                // loadPlaylist.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                    
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                
                if (playlist != null) {
                    
                	broadcastPlaylistLoaded(playlist, filename);
                    return;
                
                } else {
                    
                	// Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so
                	// receivers can tell why nothing loaded.
                	broadcastPlaylistNotLoaded(filename);
                    return;
                
                }
            
            } else if (ACTION_EXPAND.equals(action)) {
                
            	// Rebuilds the current playlist from four string-array resources whose ids come in
            	// the intent; a missing id defaults to 0.
            	setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                Playlist playList = getCurrentPlaylist();

                if (playList == null) {
                    
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                
                }

                String playlistId = playList.id;
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                int originalFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving follows only when the flag is set and the filename is not empty. A null
                // filename passes this test, and savePlaylist then ends with ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent
                        .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A cancel received before this point skips the resource reads and the expansion
                // entirely.
                if (cancelled) {
                   
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playList.id);
                    return;
                
                } else {

                    Resources resources = this.getResources();

                    if (resources != null) {

                        expander = new Playlist.PlaylistExpander(playList.id, playList.name);
                        
                        if (expander != null) {

                            String[] originals = resources.getStringArray(originalFilesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Metadata is copied from the current playlist so the expanded one
                            // keeps it; only the track data comes from the resource arrays.
                            expander.description = playList.description;
                            expander.author = playList.author;
                            expander.imageUrl = playList.imageUrl;
                            expander.version = playList.version;

                            expanded = expander.expand(originals, titles, descriptions, trackTypes).build();
                        
                        } else {
                       
                        	expanded = null;
                       
                        }

                    } else {
                       
                    	expanded = null;
                    
                    }

                }

                // An expander cancelled during expand wins over its result, even when build
                // returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                
                }

                if (expanded == null) {
                    
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                
                } else {
                
                	// AudioService gets the expanded playlist before the broadcast replaces the
                	// static one. The save runs last, so SAVED or ERROR_SAVING becomes the final
                	// status.
                	setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expanded);

                    if (expanded != null) {
                        broadcastPlaylistExpanded(expanded);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(expanded, filename);
                    }   
                }
            } else if (ACTION_SAVE.equals(action)) {
               
            	// Saves the static playlist; savePlaylist sets SAVING again and handles a null
            	// playlist or filename itself.
            	setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            
            } else if (ACTION_CANCEL.equals(action)) {
               
            	 /* already implemented in onStartCommand */
            
            }

        }
    
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       
    	// Handled here on the main thread rather than queued, because onHandleIntent runs one
    	// intent at a time and a queued cancel would arrive only after the running load or expand
    	// finished.
    	if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            
    		cancelled = true;

            if (loader != null) {
               
            	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
               
            	expander.cancel();
            }

            // Asks the service to stop; onDestroy then cancels any loader or expander still
            // pending or running.
            stopSelf();
       
        }

        // The cancel intent is still passed on, and it later reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
   
    }
    
    @Override
    public void onDestroy() {
        // The loader is left alone while saving, because during a save the loader field holds the
        // one savePlaylist created to write the file.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            
        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            
        	expander.cancel();
      
        }

        super.onDestroy();
   
    }
    
    private Playlist loadPlaylist(String filename, long maxAge) {
        
       // Stored in the field before loading so a cancel from onStartCommand can reach it mid-load.
       loader = new Playlist.PlaylistLoader();
        
        	Playlist playlist = null;

        try {
            
        	// The clock is read before load. For example, maxAge 86400000 with a timestamp
        	// 90000000 ms before now gives age 90000000, which is above maxAge, so the status is
        	// STALE and null is returned. A timestamp in the future gives a negative age and is
        	// also stale.
        	long currentTime = System.currentTimeMillis();
            
        	loader.load(this, filename);

            // A cancelled or failed load that throws nothing returns null and leaves the status as
            // LOADING.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                
            	long age = currentTime - loader.timestamp;
                
            	if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    
            		setStatus(PlaylistStatus.STALE);
                    return null;
                
                } else {
                    
                	playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                
                }

            }
        
        } catch (FileNotFoundException e) {
            
        	// A missing file maps to NOT_FOUND and other I/O errors map to ERROR_LOADING.
        	// FileNotFoundException is caught first because it is a subclass of IOException.
        	setStatus(PlaylistStatus.NOT_FOUND);
        
        } catch (IOException e) {
            
        	e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        
        }

        return playlist;
    
    }
    
    private void setStatus(PlaylistStatus status) {
        
    	// Both copies are updated together: the field feeds the broadcasts and the preference
    	// feeds getStatus.
    	this.status = status;
        this.storeStatus(PREF_STATUS, status);
    
    }

    private void storeStatus(String key, PlaylistStatus status) {
        
    	SharedPreferences prefs = this.getSharedPreferences(
                "com.fenrono.iran.amardig.Audioplayer_1588846578_e4905d2aed.PlaylistManager", MODE_PRIVATE);
        
    	if (prefs != null) {
            
    		SharedPreferences.Editor editor = prefs.edit();
            
    		if (editor != null) {
                
    			editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call right after this sees the new
                // value.
                editor.commit();
            
    		}     
       
    	}
    
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        
    	// A null playlist, or a null or empty filename, skips straight to the error path below.
    	if (playlist != null && filename != null && !"".equals(filename)) {
            
    		setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field, so from here on a cancel or onDestroy targets this save
            // loader.
            loader = new Playlist.PlaylistLoader(playlist);
            
            if (loader == null) {
                
            	return;
           
            }
           
            try {
               
            	loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
           
            } catch (IOException e) {
              
            	e.printStackTrace();
            
            }
        
        }

        // Reached when the input check fails or save throws; a successful save has already
        // returned above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
   
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        
    	if (playlist != null) {
            
    		Intent intent = new Intent();
          
    		intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The shared playlist is set before sending, so receivers calling getCurrentPlaylist
            // see it; the intent itself carries only the filename and id.
            Audioplayer_1588846578_e4905d2aed_PlaylistManager.playlist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
       
    	}
    
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        
    	if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Audioplayer_1588846578_e4905d2aed_PlaylistManager.playlist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
   
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        
    	Intent intent = new Intent();
       
    	intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Uses the status field, so this reports whatever loadPlaylist last set.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    
    }

    private void broadcastError(String filename, String playlistId) {
        
    	Intent intent = new Intent();
        
    	intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        
        // Filename and id are attached only when given. An expand error carries just the id, and a
        // load that failed on a null filename carries neither.
        if (filename != null) {
           
        	intent.putExtra(EXTRA_FILENAME, filename);
        
        }

        if (playlistId != null) {
            
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        
        }

        broadcastManager.sendBroadcast(intent);
    
    }
}
