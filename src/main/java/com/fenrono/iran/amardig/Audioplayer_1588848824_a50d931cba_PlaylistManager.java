/*
 * Background IntentService that loads a playlist file, expands the current playlist from
 * string-array resources, and saves it, reporting each outcome as a local broadcast. Requests with
 * ACTION_LOAD, ACTION_EXPAND or ACTION_SAVE are handled one at a time by onHandleIntent on the
 * worker thread. ACTION_CANCEL is caught earlier, in onStartCommand on the main thread, where it
 * flags the running loader or expander. The last loaded or expanded playlist lives in a static
 * field shared with other classes. The PlaylistStatus is persisted in private shared preferences,
 * so readStatus and its helpers can query progress from any ContextWrapper.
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

public class Audioplayer_1588848824_a50d931cba_PlaylistManager extends IntentService
{
	/**
	 * Intent extra keys shared by requests and result broadcasts; the four resource-id extras must
	 * name string arrays, which ACTION_EXPAND reads.
	 */
	public static final String EXTRA_FILENAME               = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS                 = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID           = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID          = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID    = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID     = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING   = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS      = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID            = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Request actions; unlike the extra keys, these and the broadcast actions start with the
	 * string returned by getActionPrefix.
	 */
	public static final String ACTION_LOAD                  = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE                  = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL                = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND                = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.action.EXPAND";

	/**
	 * Result actions sent through the LocalBroadcastManager, each with CATEGORY_DEFAULT;
	 * BROADCAST_ERROR and BROADCAST_PLAYLIST_NOT_LOADED also carry the status name in
	 * EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED    = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED  = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED     = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR              = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager.broadcast.ERROR";

	/**
	 * Preferences file and key under which setStatus stores the status name and from which
	 * readStatus reads it back.
	 */
	static private final String PLAYLIST_MANAGER_PREFS      = "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager";
	static private final String PLAYLIST_MANAGER_STATUS     = "STATUS";

	/**
	 * Static, so the playlist outlives a single request; a successful load or expand sets it, and
	 * ACTION_EXPAND and ACTION_SAVE read it.
	 */
	static private Playlist currentPlaylist = null;
	static public  String getActionPrefix()              { return "com.fenrono.iran.amardig.Audioplayer_1588848824_a50d931cba.PlaylistManager."; }
	static         Playlist getCurrentPlaylist()               { return currentPlaylist; }
	static         void setCurrentPlaylist( Playlist playlist) { currentPlaylist = playlist; }

	//--------------------------------------------------------------------------
	//
	static PlaylistStatus readStatus( ContextWrapper ctx)
	{
		// Missing preferences or a missing key give UNKNOWN; the stored string is parsed with
		// valueOf, so a name that is not a PlaylistStatus constant throws
		// IllegalArgumentException.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences( PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs == null)
			return status;

		if (prefs.contains( PLAYLIST_MANAGER_STATUS)) {
			status   = PlaylistStatus.valueOf( prefs.getString( PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	//--------------------------------------------------------------------------
	//
	static boolean isSavingOrExpanding( ContextWrapper ctx)
	{
		// EXPANDING counts both here and in isLoading, so during an expand both helpers return
		// true.
		PlaylistStatus status = readStatus( ctx);
		return ((status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	//--------------------------------------------------------------------------
	//
	static boolean isLoading( ContextWrapper ctx)
	{
		PlaylistStatus status = readStatus( ctx);
		return ((status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING));
	}

	//--------------------------------------------------------------------------
	//
	static boolean isExpanding( ContextWrapper ctx)
	{
		return (readStatus( ctx) == PlaylistStatus.EXPANDING);
	}

	//--------------------------------------------------------------------------
	//
	static Intent createLoadIntent( Context ctx, String filename)
	{
		// A max age of 0 turns off the staleness check in loadPlaylist, so the file is used
		// however old it is; without this extra, onHandleIntent falls back to one day (86400000
		// ms).
		Intent i = new Intent( ACTION_LOAD, null, ctx, Audioplayer_1588848824_a50d931cba_PlaylistManager.class);
		i.putExtra( EXTRA_FILENAME, filename);
		i.putExtra( EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	private android.support.v4.content.LocalBroadcastManager  broadcastManager;
	/**
	 * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
	 * so these fields are volatile to make each write visible to the other thread.
	 */
	private volatile PlaylistStatus       status         = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader         = null;
	private volatile Playlist.PlaylistExpander expander       = null;
	/**
	 * Set by ACTION_CANCEL and never reset, so every later load or expand handled by this same
	 * instance reports cancellation.
	 */
	private volatile boolean                 cancelled      = false;

	/**
	 * Creates an IntentService with the name Audioplayer_1588848824_a50d931cba_PlaylistManager.
	 */
	public Audioplayer_1588848824_a50d931cba_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audioplayer_1588848824_a50d931cba_PlaylistManager");
	}

	@Override public void onCreate()
	{
		super.onCreate();
		// Every broadcast method relies on this manager, so broadcasts reach only receivers
		// registered in this app's process.
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance( this);
	}

	@Override public void onDestroy()
	{
		// When the loader is only saving, it is left untouched, so a save in progress is not
		// marked cancelled at destruction; a pending or running load is marked, and so is any
		// pending or running expand.
		if ((status != com.fenrono.iran.amardig.PlaylistStatus.SAVING) &&
			(loader != null) &&
			(loader.isPending() || loader.isRunning()))
		{
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((expander != null) &&
			(expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	private void setStatus( PlaylistStatus status)
	{
		// Keeps the in-memory copy that broadcasts report, and also persists it so that readStatus
		// callers in other components see the same value.
		this.status = status;
		saveStatus( PLAYLIST_MANAGER_STATUS, status);
	}

	private void saveStatus( String key, PlaylistStatus status)
	{
		SharedPreferences.Editor prefsEditor;
		SharedPreferences        prefs = getSharedPreferences( PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);

		if (prefs == null)
			return;

		prefsEditor = prefs.edit();
		if (prefsEditor == null)
			return;

		prefsEditor.putString( key, status.name());
		// commit writes synchronously on the worker thread, so the status is stored before the
		// broadcast that follows it.
		prefsEditor.commit();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent( Intent intent)
	{
		Playlist playlist = null;

		if (intent != null) {
			String action = intent.getAction();

			// -----------------------------------------------------
			//
			if (ACTION_LOAD.equals( action)) {
				// Status is set before validation, so even an early error passes through LOADING
				// first.
				setStatus( PlaylistStatus.LOADING);

				// -------------------------------------------------
				//
				String filename   = intent.getStringExtra( EXTRA_FILENAME);
				long   maxAgeMSec = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// A null or empty filename ends with ERROR_LOADING and an error broadcast; a null
				// filename leaves out EXTRA_FILENAME.
				if ((filename == null) ||
					"".equals( filename))
				{
					setStatus( PlaylistStatus.ERROR_LOADING);
					broadcastError( filename, null);
					return;
				}

				playlist = loadPlaylist( filename, maxAgeMSec);
				// Cancellation is checked before the result, so a playlist loaded while a cancel
				// arrived is discarded and never stored in currentPlaylist; the expander field may
				// still hold an earlier expander, whose cancelled state also counts here.
				if ((cancelled) ||
					((loader != null) && loader.isCancelled()) ||
					((expander != null) && expander.isCancelled()))
				{
					setStatus( PlaylistStatus.CANCELLED_LOADING);
					broadcastError( filename, null);
					return;
				}
				else if (playlist != null) {
					// currentPlaylist is replaced before the broadcast, so receivers calling
					// getCurrentPlaylist see the new playlist.
					Intent i = new Intent();
					i.setAction( BROADCAST_PLAYLIST_LOADED);
					i.addCategory( Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					i.putExtra( EXTRA_FILENAME, filename);
					i.putExtra( EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast( i);
				}
				else {
					// A null result without a cancel leaves status at NOT_FOUND, STALE or
					// ERROR_LOADING, or still LOADING when the loader reported failure; this
					// status is sent as EXTRA_STATUS so receivers can tell the cases apart.
					Intent i = new Intent();
					i.setAction( BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory( Intent.CATEGORY_DEFAULT);
					i.putExtra( EXTRA_STATUS, status.name());
					i.putExtra( EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast( i);
				}
				return;
			}

			// -----------------------------------------------------
			//
			if (ACTION_EXPAND.equals( action)) {
				setStatus( PlaylistStatus.EXPANDING);

				// -------------------------------------------------
				//
				playlist = currentPlaylist;
				if (playlist == null) {
					setStatus( PlaylistStatus.ERROR_EXPANDING);
					broadcastError( null, null);
					return;
				}
				String playlistId = playlist.id;

				// -------------------------------------------------
				//
				int        filesResId           = intent.getIntExtra( EXTRA_FILES_RES_ID, 0);
				int        titlesResId          = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0);
				int        descriptionsResId    = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0);
				int        trackTypesResId      = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0);
				String     filename             = intent.getStringExtra( EXTRA_FILENAME);
				// An empty filename turns off saving afterwards; a null filename does not, and
				// savePlaylist then ends that save in ERROR_SAVING.
				boolean    saveAfterExpanding   = ("".equals( filename) ?
												   false :
												   intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist   expanded             = null;
				if (cancelled) {
					setStatus( PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError( null, playlist.id);
					return;
				}
				else if (playlist != null) {
					Resources resources = getResources();
					// If getResources returns null, expanded stays null and the request ends in
					// ERROR_EXPANDING.
					if (resources != null) {
						// The expander is stored in the field before expand runs, so
						// onStartCommand and onDestroy can cancel it mid-expand.
						expander = new Playlist.PlaylistExpander( playlist.id, playlist.title);
						if (expander != null) {

							String[]   files         = resources.getStringArray( filesResId);
							String[]   titles        = resources.getStringArray( titlesResId);
							String[]   descriptions  = resources.getStringArray( descriptionsResId);
							String[]   trackTypes    = resources.getStringArray( trackTypesResId);

							// Metadata is copied from the source playlist, while the tracks come
							// from the four resource arrays passed to expand.
							expander.creator  = playlist.creator;
							expander.location = playlist.location;
							expander.info     = playlist.info;
							expander.image    = playlist.image;

							expanded = expander
									.expand( files, titles, descriptions, trackTypes)
									.build();
						}
						else {
							expanded = null;
						}
					}
				}

				// A cancel during expand wins over a built result; the error reports the
				// playlistId captured before expanding.
				if ((expander != null) && expander.isCancelled()) {
					setStatus( PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError( null, playlistId);
					return;
				}
				else if (expanded != null) {
					// AudioService is told of the expanded playlist before the EXPANDED broadcast
					// goes out.
					setStatus( PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded( expanded);
				}
				else {
					setStatus( PlaylistStatus.ERROR_EXPANDING);
					broadcastError( null, playlistId);
					return;
				}

				if (expanded != null) {
					Intent i = new Intent();
					i.setAction( BROADCAST_PLAYLIST_EXPANDED);
					i.addCategory( Intent.CATEGORY_DEFAULT);
					// From here on, a later ACTION_SAVE without a new load saves the expanded
					// playlist.
					currentPlaylist = expanded;
					i.putExtra( EXTRA_PLAYLIST_ID, expanded.id);
					broadcastManager.sendBroadcast( i);
				}

				// The save runs in this same worker call, so status moves from EXPANDED to SAVING
				// and then to SAVED or ERROR_SAVING, and a SAVED or ERROR broadcast follows the
				// EXPANDED one.
				if (saveAfterExpanding) {
					savePlaylist( expanded, filename);
				}
				return;
			}

			// -----------------------------------------------------
			//
			if (ACTION_SAVE.equals( action)) {
				// Set before savePlaylist, so a null playlist or filename still goes from SAVING
				// to ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING);

				// -------------------------------------------------
				//
				playlist        = getCurrentPlaylist();
				String filename = intent.getStringExtra( EXTRA_FILENAME);
				savePlaylist( playlist, filename);
				return;
			}

			// -----------------------------------------------------
			//
			if (ACTION_CANCEL.equals( action)) {
				// Nothing to see here - handled in onStartCommand().
				return;
			}
		}
	}

	private void savePlaylist( Playlist playlist, String filename)
	{
		// Needs a playlist and a non-empty filename; if either is missing, or save throws
		// IOException, the request ends in ERROR_SAVING with an error broadcast, and only a
		// completed save reaches SAVED.
		if ((playlist != null) &&
			(filename != null) &&
			!"".equals( filename))
		{
			setStatus( PlaylistStatus.SAVING);
			// Stored in the loader field while status is SAVING, so onDestroy leaves it running;
			// onStartCommand still marks it cancelled whatever the status is.
			loader = new Playlist.PlaylistLoader( playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save( this, filename);

				setStatus( PlaylistStatus.SAVED);
				broadcastPlaylistSaved( filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus( PlaylistStatus.ERROR_SAVING);
		broadcastError( filename, null);
	}

	/**
	 * If this returns <code>null</code>, the caller should check the value
	 * of member variable @a status for additional information.
	 */
	private Playlist loadPlaylist( String filename,
								   long   maxAgeMSec)
	{
		// Returns null with status still LOADING when the loader reports a cancel or a failure,
		// STALE when the file is outside the age limit, and NOT_FOUND or ERROR_LOADING on
		// exceptions; on success the status becomes FRESH.
		try {
			// -------------------------------------------------
			// Remember when we started in order to calculate
			// the file age.
			long startTimeMSec = System.currentTimeMillis();

			loader = new Playlist.PlaylistLoader();
			if (loader == null) {
				return null;
			}

			loader.load( this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				return null;
			}

			// -------------------------------------------------
			// If the caller specified an maximum age, let's
			// use it to decide whether to us the file contents
			// as is or request an update.
			if (maxAgeMSec > 0) {
				// Example: a start at 1,000,000 ms and a file timestamp of 900,000 give an age of
				// 100,000, which is kept under a max age of 86,400,000; a timestamp later than the
				// start gives a negative age and counts as stale.
				long ageMSec = startTimeMSec - loader.timestamp;
				if ((ageMSec < 0) ||
					(ageMSec > maxAgeMSec))
				{
					// Either the date calculation didn't work
					// or the file is too old.
					setStatus( PlaylistStatus.STALE);
					return null;
				}
			}

			// AudioService receives the playlist before onHandleIntent broadcasts PLAYLIST_LOADED.
			Playlist playlist = loader.getPlaylist( this);
			setStatus( PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded( playlist);
			return playlist;
		}
		catch (FileNotFoundException e) {
			setStatus( PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus( PlaylistStatus.ERROR_LOADING);
		}

		return null;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId)
	{
		//
		// Cancel requests are handled here, before they reach the
		// worker thread, so that running work can be stopped.
		//
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals( action)) {
				// These writes reach the worker thread through the volatile fields; the loader is
				// marked cancelled even when it is saving.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf() with no start id stops the service even while intents are still
				// queued, and IntentService's onDestroy then quits the worker looper, so queued
				// requests are dropped.
				stopSelf();
			}
		}

		// The cancel intent is still passed on and queued, and onHandleIntent then returns without
		// doing anything for it.
		return super.onStartCommand( intent, flags, startId);
	}

	private void broadcastPlaylistSaved( String filename)
	{
		Intent i = new Intent();
		i.setAction( BROADCAST_PLAYLIST_SAVED);
		i.addCategory( Intent.CATEGORY_DEFAULT);
		i.putExtra( EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast( i);
	}

	private void broadcastError( String filename,
								 String playlistId)
	{
		Intent i = new Intent();
		i.setAction( BROADCAST_ERROR );
		i.addCategory( Intent.CATEGORY_DEFAULT);
		// EXTRA_STATUS carries whatever status the caller last set, so each setStatus must come
		// before its broadcastError.
		i.putExtra( EXTRA_STATUS, status.name());

		// Filename and playlist id are optional extras, added only when they are not null.
		if (filename != null) {
			i.putExtra( EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra( EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast( i);
	}
}
