/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. A load request
 * reads a playlist file through a Playlist.PlaylistLoader and checks its age. An expand request
 * rebuilds the current playlist from four string-array resources through a
 * Playlist.PlaylistExpander, and a save request writes the current playlist to a file. Results go
 * out as local broadcasts, and each status change is also written to shared preferences, so the
 * static getStatus and is... helpers can read the last status from any context. Cancel intents are
 * caught in onStartCommand on the main thread, which sets the volatile flags and cancels the
 * loader or expander while the worker may still be busy.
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

public class Audioplayer_1588849071_cc7868e880_PlaylistManager extends IntentService {

	/**
	 * Last status set through setStatus; volatile because onDestroy reads it on the main thread
	 * while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives one service instance: an IntentService stops itself once its queue is
	 * empty, yet getCurrentPlaylist still returns the last loaded or expanded playlist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Most recent loader, replaced on each load or save; volatile because cancel and destroy reach
	 * it from the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Set by a cancel intent; onHandleIntent checks it after loading and before expanding.
	 */
	private volatile boolean cancelled;

	/**
	 * Preferences file that this class uses only for the KEY_STATUS entry.
	 */
	private static final String SHARED_PREFERENCES = "com.fenrono.iran.amardig.Audioplayer_1588849071_cc7868e880.PlaylistManager";
	private static final String KEY_STATUS = "STATUS";
	private static final String ACTION_PREFIX = "com.fenrono.iran.amardig.Audioplayer_1588849071_cc7868e880.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.fenrono.iran.amardig.PlaylistManager.extra.";
	
	/**
	 * Broadcast actions sent through LocalBroadcastManager, so only receivers in this app's
	 * process get them; each one carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_ERROR = ACTION_PREFIX+"broadcast.ERROR";		
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX+"broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX+"broadcast.PLAYLIST_SAVED";
	
	/**
	 * Extra keys used both in request intents and in the broadcasts sent back.
	 */
	public static final String EXTRA_FILENAME = EXTRA_PREFIX+"FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX+"MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX+"PLAYLIST_ID";
	
	public static final String EXTRA_STATUS = EXTRA_PREFIX+"STATUS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX+"FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX+"TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
    
    /**
     * Request actions; being private, intents naming them are built inside this class, as
     * createLoadIntent does for loading.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX+"action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX+"action.EXPAND";
    private static final String ACTION_LOAD = ACTION_PREFIX+"action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX+"action.SAVE";
    
    public Audioplayer_1588849071_cc7868e880_PlaylistManager() {
		super("Audioplayer_1588849071_cc7868e880_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Needed before any broadcast; onHandleIntent runs only after onCreate, so every send
    	// finds it set.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Builds an intent that loads the given playlist file regardless of its age.
     * @param context The context used to address this service.
     * @param filename The playlist file to load.
     * @return The load intent.
     */
    static Intent createLoadIntent(Context context, String filename) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588849071_cc7868e880_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, filename);
    	// A max age of 0 turns off the staleness check in loadPlaylist; without this extra,
    	// onHandleIntent would fall back to one day (86400000 ms).
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    	return intent;
    }

    /* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A pending or running load is marked cancelled unless a save is under way, so a save is
		// left to finish; a pending or running expander is cancelled in either case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while
		// onHandleIntent is still busy with earlier work, instead of waiting its turn.
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	this.stopSelf();
            }
		}
		// The cancel intent is still queued here, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A missing extra means one day in milliseconds; any value of 0 or less skips the
            	// age check.
            	long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            	if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		sendError(filename, null);
            		return;
            	}
            	Playlist aPlaylist = loadPlaylist(filename, maxAge);
            	// Checked after the load returns, so a cancel received during loading wins over
            	// any result, even a loaded playlist.
            	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
    				sendError(filename, null);
            		return;
            	}
            	// Null means missing, stale or unreadable, and the status extra tells which:
            	// STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the loader was cancelled or
            	// failed without throwing.
            	if (aPlaylist == null) {
            		Intent broadcast = new Intent();
            		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            		broadcast.putExtra(EXTRA_STATUS, status.name());
            		broadcast.putExtra(EXTRA_FILENAME, filename);
            		broadcastManager.sendBroadcast(broadcast);
            		return;
            	}
            	if (aPlaylist != null) {
	    			Intent broadcast = new Intent();
	    			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    			// Only a fresh load replaces the shared current playlist.
	    			currentPlaylist = aPlaylist;
	    			broadcast.putExtra(EXTRA_FILENAME, filename);
	    			broadcast.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.id);
	    			broadcastManager.sendBroadcast(broadcast);
            	}
            } 
            else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	// Expansion starts from the current playlist, so a load must have succeeded first;
            	// otherwise the outer else reports ERROR_EXPANDING with neither filename nor id.
            	Playlist previousPlaylist = currentPlaylist;
            	Playlist aPlaylist = null;
            	if (previousPlaylist != null) {
                    String playlistId = previousPlaylist.id;
	            	// Each ID must name a string-array resource; 0 is used when the extra is
	            	// absent, and getStringArray throws Resources.NotFoundException for an ID it
	            	// cannot resolve.
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	boolean saveResults = false; // Don't save after expanding by default unless told to.
	            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	// An empty filename forces saveResults to false; with a missing filename the
	            	// flag is still read, and savePlaylist then rejects the null name with
	            	// ERROR_SAVING.
	            	if (!"".equals(filename)) {
	            		saveResults = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	            	}
	            	if (cancelled) {
	            		aPlaylist = null;
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				sendError(null, previousPlaylist.id);
	    				return;
	            	}
	            	else if (previousPlaylist != null){
	                	Resources res = getResources();
	                	if (res != null) {
		                	// The expander is given the previous playlist's id, name, author,
		                	// category, description and image URL, so the rebuilt playlist starts
		                	// from the same metadata.
		                	expander = new Playlist.PlaylistExpander(previousPlaylist.id, previousPlaylist.name);
		                	if (expander != null) {
			                	String [] files = res.getStringArray(filesResId);
			                	String [] titles = res.getStringArray(titlesResId);
			                	String [] descriptions = res.getStringArray(descriptionsResId);
			                	String [] trackTypes = res.getStringArray(trackTypesResId);
			                	expander.author = previousPlaylist.author;
			                	expander.category = previousPlaylist.category;
			                	expander.description = previousPlaylist.description;
			                	expander.imageUrl = previousPlaylist.imageUrl;
		                		aPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
		                	}
	                	}
	            	}
	            	// An expander cancelled from the main thread during expand leads to
	            	// CANCELLED_EXPANDING, whatever expand returned.
	            	if (expander == null || !expander.isCancelled()) {
		            	if (aPlaylist != null) {
		    				setStatus(PlaylistStatus.EXPANDED);
		    				// AudioService is told before the broadcast goes out, and the shared
		    				// current playlist is replaced only on success.
		    				AudioService.onPlaylistExpanded(aPlaylist);
	    	            	if (aPlaylist != null) {
	    	        			Intent broadcast = new Intent();
	    	        			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    	        			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    	        			currentPlaylist = aPlaylist;
	    	        			broadcast.putExtra(EXTRA_PLAYLIST_ID, aPlaylist.id);
	    	        			broadcastManager.sendBroadcast(broadcast);
	    	            	}
		    				// Saving runs on the same worker thread, so the status moves EXPANDED,
		    				// SAVING, then SAVED or ERROR_SAVING, and the saved broadcast follows
		    				// the expanded one.
		    				if (saveResults) {
		    					savePlaylist(aPlaylist, filename);
		    					return;
		    				}
		            	}
		            	else {
		    				setStatus(PlaylistStatus.ERROR_EXPANDING);
		    				sendError(null, playlistId);
		            	}
	            	}
	            	else {
	    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    				sendError(null, playlistId);
	            	}
            	}
            	else {
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
    				sendError(null, null);
            	}
            }
            else if (ACTION_SAVE.equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Saves whatever playlist is current; if none was loaded or expanded, savePlaylist
            	// reports ERROR_SAVING.
            	savePlaylist(currentPlaylist, filename);
            	return;
            }
            else if (ACTION_CANCEL.equals(action)) {
            	// Cancelling is handled in onStartCommand().
            }
        }
	}
	
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist aPlaylist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The clock is read before loading, so the time the load itself takes does not
				// count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A loader that ended cancelled or failed without throwing leaves the result null
				// and the status at LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: now 100000, timestamp 20000 and maxAge 60000 give age 80000, so the
					// playlist is STALE; a negative age, from a timestamp later than now, is stale
					// too.
					long age = now - loader.timestamp;
					if (maxAge > 0) {
						if (age < 0 || age > maxAge) {
							setStatus(PlaylistStatus.STALE);
							return null;
						}
					}
	            	aPlaylist = loader.getPlaylist(this);
	    			setStatus(PlaylistStatus.FRESH);
	            	AudioService.onPlaylistLoaded(aPlaylist);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because it is a subclass of it, so a missing file gets
				// its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return aPlaylist;
	}

	private void savePlaylist(Playlist aPlaylist, String filename) {
		if (aPlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);	
			sendError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// A new loader wraps the playlist to write it and replaces the load loader; because the
		// status is SAVING, onDestroy will not mark it cancelled.
		loader = new Playlist.PlaylistLoader(aPlaylist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();	
				setStatus(PlaylistStatus.ERROR_SAVING);	
				sendError(filename, null);
				return;
			}
		}
		return;
	}

	/**
	 * Each status change is stored at once, so the static helpers see it from any context, even
	 * after the service has stopped.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus(KEY_STATUS, status);
	}
	
	private void sendPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * The status extra carries the status set just before, e.g. CANCELLED_EXPANDING; filename and
	 * playlist id are added only when not null.
	 */
	private void sendError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so the stored status is
				// persisted before the next step's broadcast.
				editor.commit();
			}
		}
		
	}
	
	/**
	 * Reads the last status this service persisted.
	 * @param context The ContextWrapper whose shared preferences hold the status.
	 * @return The {@link PlaylistStatus} stored in the shared preferences.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// UNKNOWN is returned until a status has been stored; putStatus stores enum names, which
		// valueOf turns back into constants.
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(Audioplayer_1588849071_cc7868e880_PlaylistManager.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			currentStatus = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return currentStatus;
	}
	
	/**
	 * Finds out if the last known status was that the service was expanding a playlist.
	 * @param context The ContextWrapper whose shared preferences hold the status.
	 * @return <code>true</code> if the last known status was that the service was expanding.
	 * <code>false</code> otherwise.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// valueOf on the name gives back the same constant that getStatus returned.
		PlaylistStatus currentStatus = PlaylistStatus
				.valueOf(Audioplayer_1588849071_cc7868e880_PlaylistManager.getStatus(context).name());
		return currentStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Finds out if the last known status was that the service was loading or expanding a playlist.
	 * @param context The ContextWrapper whose shared preferences hold the status.
	 * @return <code>true</code> if the last known status indicated that the service was loading
	 * or expanding.  <code>false</code> otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = PlaylistStatus
				.valueOf(Audioplayer_1588849071_cc7868e880_PlaylistManager.getStatus(context).name());
		return currentStatus == PlaylistStatus.LOADING ||
				currentStatus == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Finds out if the last known status was that the service was saving or expanding the playlist.
	 * @param context The ContextWrapper whose shared preferences hold the status.
	 * @return <code>true</code> if the last known status indicated that the service was saving or expanding.
	 * <code>false</code> otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = PlaylistStatus
				.valueOf(Audioplayer_1588849071_cc7868e880_PlaylistManager.getStatus(context).name());
		return currentStatus == PlaylistStatus.SAVING ||
				currentStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		// Null until a load or expand succeeds or setCurrentPlaylist is called.
		return currentPlaylist;
	}

	/**
	 * @param playlist The playlist to set as the current {@link Playlist}
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Replaces the playlist that ACTION_SAVE writes and that expansion starts from.
		currentPlaylist = playlist;
	}

	/**
	 * @return the actionPrefix
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

}
