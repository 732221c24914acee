/*
 * Loads, expands and saves playlists on the worker thread of an IntentService and reports each
 * outcome through in-process broadcasts. onHandleIntent dispatches on the intent action: LOAD
 * reads a cached playlist file and checks its age, EXPAND builds a full playlist from the current
 * playlist plus four string-array resources, and SAVE writes the current playlist to a file. Each
 * step records a PlaylistStatus both in a field and in shared preferences, so static helpers such
 * as readStatus and isLoading can report progress to other components. The current playlist lives
 * in a static field that successful loads and expands replace. Cancellation arrives on the main
 * thread through onStartCommand and flips volatile state that the worker checks after each
 * operation.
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

public class Audioplayer_1588845983_53c163d738_PlaylistManager extends IntentService {
	/**
	 * Ends with a dot, so the prefixes below join as "...PlaylistManager.action." and so on;
	 * EXTRA_PREFIX does not include this segment.
	 */
	private static final String PACKAGE_NAME = "com.fenrono.iran.amardig.Audioplayer_1588845983_53c163d738.";
	private static final String PLAYLIST_MANAGER_NAME = "PlaylistManager";
	public static final String EXTRA_PREFIX = "com.fenrono.iran.amardig." + PLAYLIST_MANAGER_NAME + ".extra.";
	public static final String ACTION_PREFIX = PACKAGE_NAME + PLAYLIST_MANAGER_NAME + ".action.";
	public static final String BROADCAST_PREFIX = PACKAGE_NAME + PLAYLIST_MANAGER_NAME + ".broadcast.";
	/**
	 * Name of the shared-preferences file that holds the status; putStatusPref writes it and
	 * readStatus reads it.
	 */
	public static final String PREFS_PREFIX = PACKAGE_NAME + PLAYLIST_MANAGER_NAME;
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	public static final String BROADCAST_PLAYLIST_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	/**
	 * Applies only when a LOAD intent has no EXTRA_MAX_AGE_MILLISECS; loadIntent sends 0, which
	 * turns the age check off.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; // 24 hrs
	private static final String PREFS_STATUS_KEY = "STATUS";
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy read it on the main thread while
     * onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Never reset in this class, so once a CANCEL arrives, later LOAD or EXPAND intents handled by
     * the same instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the load or save in progress so the main thread can cancel it; savePlaylist replaces
     * it with a loader wrapping the playlist being saved.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static so the playlist outlives each service instance, which stops itself once its queue is
     * empty; the next EXPAND or SAVE reads what an earlier load or expand stored.
     */
    private static Playlist currentPlaylist; 

    @Override
	public void onCreate() {
		super.onCreate();
    	// Broadcasts from this manager stay within the app's process.
    	localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop the loading operation when the service is destroyed, unless the playlist
		// is being saved.
		if (status != PlaylistStatus.SAVING && loader != null &&
				(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// Interrupt the expanding operation when the service is destroyed. 
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	public Audioplayer_1588845983_53c163d738_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audioplayer_1588845983_53c163d738_PlaylistManager.class.getSimpleName());
	}
	
	@Override 
	  public int onStartCommand(Intent intent, int flags, int startId) {
	    // onStartCommand runs on the main thread before the intent is queued, so CANCEL reaches a
	    // running load or expand at once instead of waiting behind it; the intent is still passed
	    // on and later reaches onHandleIntent, which ignores it.
	    if(intent != null && ACTION_CANCEL.equals(intent.getAction())){
					cancelled = true;		
					if(loader!=null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
					if(expander!=null) expander.cancel();
					stopSelf();
	    }
	    return super.onStartCommand(intent,flags,startId);
	  }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
	    	final String action = intent.getAction();
	    	if (ACTION_LOAD.equals(action)) {
		    	setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				// A null filename yields an error broadcast with no filename extra; an empty one
				// is sent back as is.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
		    	final Playlist p = loadPlaylist(filename, maxAgeMillisecs);
		    	// Cancellation outranks the result: even a playlist that loaded fully is reported
		    	// as CANCELLED_LOADING.
		    	if (cancelled || (loader != null && loader.isCancelled()) || 
		    			(expander != null && expander.isCancelled())) {
					// playlist cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
		    	} else if (p != null) {
		        	broadcastPlaylistLoaded(p, filename);
		    	} else {
		        	// A null result carries the status loadPlaylist left, such as STALE, NOT_FOUND
		        	// or ERROR_LOADING; if the loader failed without throwing, the status is still
		        	// LOADING.
		        	broadcastPlaylistNotLoaded(filename);
		    	}
			} else if (ACTION_EXPAND.equals(action)) {
		    	setStatus(PlaylistStatus.EXPANDING);
		    	// EXPAND needs an earlier successful LOAD or EXPAND, or a setCurrentPlaylist call,
		    	// to have stored a playlist.
		    	final Playlist unexpandedPlaylist = Audioplayer_1588845983_53c163d738_PlaylistManager.getCurrentPlaylist();
		    	if (unexpandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
		    	}
		    	final String unexpandedPlaylistId = unexpandedPlaylist.id;
		    	// All four ids must be supplied; 0 is not a valid resource id, so a missing extra
		    	// reaches getStringArray as 0 and throws.
		    	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    	final String filename = intent.getStringExtra(EXTRA_FILENAME);
		    	// An empty filename turns saving off; a null filename passes this test, and
		    	// savePlaylist then reports ERROR_SAVING.
		    	final boolean saveAfterExpanding = !"".equals(filename) &&
		    			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    	final Playlist p;
		    	if (cancelled) {
					// The playlist is already cancelled.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.id);
					p = null;
					return;
		    	} else if (unexpandedPlaylist != null) { 
		    		final Resources res = getResources();
		    		if (res != null) {
		    			expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
		    					unexpandedPlaylist.name);
		    			if (expander != null) {
		    				final String[] files = res.getStringArray(filesResId);
			    			final String[] titles = res.getStringArray(titlesResId);
			    			final String[] descriptions = res.getStringArray(descriptionsResId);
			    			final String[] trackTypes = res.getStringArray(trackTypesResId);
		    				// Metadata is copied onto the expander before expand so the built
		    				// playlist keeps the title, subtitle, description and image of the
		    				// unexpanded one.
		    				expander.title = unexpandedPlaylist.title;
		    				expander.subtitle = unexpandedPlaylist.subtitle;
		    				expander.description = unexpandedPlaylist.description;
		    				expander.imagePath = unexpandedPlaylist.imagePath;
		    				// Runs on the worker thread; expander.cancel from onStartCommand or
		    				// onDestroy can interrupt it, which the check below detects.
		    				p = expander.expand(files, titles, descriptions, trackTypes).build();
		    			} else {
		    				p = null;
		    			}
		    		} else {
		    			p = null;
		    		}
		    	} else {
		    		p = null;
		    	}
				if (expander != null && expander.isCancelled()) {
					// playlist cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
		    	} else if (p != null) {
		    		setStatus(PlaylistStatus.EXPANDED);
					// AudioService hears about the new playlist before listeners do;
					// broadcastPlaylistExpanded then makes it the current playlist.
					AudioService.onPlaylistExpanded(p);
		        	broadcastPlaylistExpanded(p);
		    		// Saving starts only after the EXPANDED broadcast, so listeners see the expand
		    		// finish before the SAVING and SAVED statuses.
		    		if (saveAfterExpanding) savePlaylist(p, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
					// Do not go to save step
		    	}
			} else if (ACTION_SAVE.equals(action)) {
		    	setStatus(PlaylistStatus.SAVING);
		    	// Saves whatever is current; a null playlist or missing filename ends as
		    	// ERROR_SAVING.
		    	final Playlist p = getCurrentPlaylist();
				savePlaylist(p, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * EXTRA_STATUS carries the reason for the failure, read from the status field, so setStatus
	 * must run before this call.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
  	  	broadcastIntent.setAction(BROADCAST_ERROR);
  	  	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
  	  	broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
  	  	localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Only IOException is caught here; any other exception thrown by save propagates out of
	 * onHandleIntent.
	 */
	private void savePlaylist(final Playlist p, final String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null) {
				try{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch(IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

    private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
  	  	broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
  	  	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
  	  	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
  	  	localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The field serves this instance's broadcasts and the preference serves static readers
	 * elsewhere; every caller runs on the worker thread.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		putStatusPref(PREFS_STATUS_KEY, status);
  	}

	private void broadcastPlaylistExpanded(final Playlist p) {
		if (p != null) {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before sending so a receiver that calls getCurrentPlaylist gets the
			// expanded playlist.
			Audioplayer_1588845983_53c163d738_PlaylistManager.setCurrentPlaylist(p);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
			localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistLoaded(final Playlist p, final String filename) {
		if (p != null) {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaced before sending so a receiver that calls getCurrentPlaylist gets the loaded
			// playlist.
			Audioplayer_1588845983_53c163d738_PlaylistManager.setCurrentPlaylist(p);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
			localBroadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Returns a playlist only for a completed load that is fresh enough, and null otherwise, with
	 * the reason left in status. Example: maxAge 86400000 and a timestamp 90000000 ms before the
	 * start give an age of 90000000, which exceeds the limit, so the status is STALE and the
	 * result null. A timestamp later than the start gives a negative age, which is also STALE. A
	 * maxAge of 0 or less skips the check.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try{
				// Taken before the load so the time the load itself takes is not counted in the
				// file's age.
				final long startMillisecs = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long ageMillisecs = startMillisecs - loader.timestamp;
					if (maxAgeMillisecs > 0 &&
							(ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(p);
					}
		    	}
				} catch(FileNotFoundException e) {
					// Must come before the IOException handler, since FileNotFoundException is a
					// subclass of it.
					setStatus(PlaylistStatus.NOT_FOUND);
				} catch(IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		return p;
	}

	private void putStatusPref(final String key, final PlaylistStatus status) {
		// get shared preferences
		final SharedPreferences sharedPreferences =
				getSharedPreferences(PREFS_PREFIX, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			// get editor for writing
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, which blocks only the worker thread because all
				// callers run there.
				editor.commit();
			}
		}
	}

	/**
	 * Builds an explicit LOAD intent for this service; pass it to startService.
	 */
	static Intent loadIntent(final Context context, final String filename) {
		 final Intent intent =
				new Intent(ACTION_LOAD,
						null,context,
						Audioplayer_1588845983_53c163d738_PlaylistManager.class);
		 intent.putExtra(EXTRA_FILENAME, filename);
		 // a max age of 0 accepts a cache file of any age
		 intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		 return intent;
	 }

	/**
	 * A missing key gives UNKNOWN; a stored string that names no PlaylistStatus makes valueOf
	 * throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper c) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN; 
		final SharedPreferences sharedPreferences =
				c.getSharedPreferences(PREFS_PREFIX, Context.MODE_PRIVATE);
		if (sharedPreferences != null && 
				sharedPreferences.contains(PREFS_STATUS_KEY))
			s = PlaylistStatus.valueOf(sharedPreferences.getString(PREFS_STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		return s;
	}

	static boolean isLoading(final ContextWrapper c) {
		final PlaylistStatus status = readStatus(c);
		// EXPANDING also counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper c) {
		return readStatus(c) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper c) {
		final PlaylistStatus s = readStatus(c);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Shared start of ACTION_PREFIX, BROADCAST_PREFIX and PREFS_PREFIX; EXTRA_PREFIX does not
	 * begin with it.
	 */
	public static String getPrefix() {
		return PACKAGE_NAME + PLAYLIST_MANAGER_NAME + ".";
	}

	/**
	 * @return the playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * @param playlist the playlist to set
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
