/*
 * An IntentService that loads, expands and saves playlists on its worker thread, taking queued
 * intents one at a time and reporting each outcome as a local broadcast. Each action records a
 * PlaylistStatus both in a field and in a private SharedPreferences file, so the static helpers
 * can answer from other components without a service instance. A loaded or expanded playlist is
 * kept in a static field that expand and save read, so those actions need an earlier load or
 * setCurrentPlaylist call. Cancel requests are handled in onStartCommand on the main thread,
 * setting volatile flags that the worker checks after loading or expanding.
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

public class Audioplayer_1588849161_e6d2b753fb_PlaylistManager extends IntentService {
	private static final String PACKAGE_NAME = "com.fenrono.iran.amardig.Audioplayer_1588849161_e6d2b753fb";
	private static final String PACKAGE_PREFIX = PACKAGE_NAME + ".";
	private static final String EXTRA_PREFIX = "com.fenrono.iran.amardig.";
	/**
	 * Requests and broadcasts share this prefix, which getActionPrefix returns, while extra keys
	 * use the shorter EXTRA_PREFIX, so receivers must match each string exactly.
	 */
	private static final String ACTION_PREFIX = PACKAGE_PREFIX + "PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this app's
	 * process get them.
	 */
	private static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
	private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String STATUS_PREFERENCE_FILENAME = PACKAGE_PREFIX + "PlaylistManager";
	private static final String STATUS_PREFERENCE_NAME = "STATUS";
	private LocalBroadcastManager broadcastManager;

	
	/**
	 * Volatile because onStartCommand on the main thread reads and cancels these while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	/**
	 * Static so the playlist outlives the service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;
	
	
	public Audioplayer_1588849161_e6d2b753fb_PlaylistManager() {
		super("Audioplayer_1588849161_e6d2b753fb_PlaylistManager");
		// Only the in-memory status starts as UNKNOWN; the stored preference keeps its old value
		// until setStatus runs.
		status = PlaylistStatus.UNKNOWN;
	}


	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age, whereas an intent without this
	 * extra gets the one-day default.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588849161_e6d2b753fb_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}


	/**
	 * Returns null when the file is stale, missing or unreadable, or when the loader is cancelled
	 * or fails without throwing; in that last case the status is left as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist ret = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so the age is measured from the start of loading.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Example: with a one-day limit of 86,400,000 ms and a timestamp 90,000,000 ms
					// before now, age exceeds the limit and the result is STALE with null; a
					// timestamp in the future gives a negative age, also STALE unless the limit is
					// 0 or less.
					if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
						ret = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(ret);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}
	
	
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(Audioplayer_1588849161_e6d2b753fb_PlaylistManager.STATUS_PREFERENCE_FILENAME, Context.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains(Audioplayer_1588849161_e6d2b753fb_PlaylistManager.STATUS_PREFERENCE_NAME)) {
				// A stored string that is not a constant name makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(sp.getString(Audioplayer_1588849161_e6d2b753fb_PlaylistManager.STATUS_PREFERENCE_NAME, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	

	public static String getActionPrefix() {
		return PACKAGE_PREFIX + "PlaylistManager.";
	}
	
	
	/**
	 * Lets a caller hand expand or save a playlist without loading one from a file.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);

		// Kept in the loader field so onDestroy sees it, but the SAVING status keeps onDestroy
		// from cancelling a save.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	
	/**
	 * Writing both the field and the preference keeps this instance and the static readers in
	 * agreement.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPreference(STATUS_PREFERENCE_NAME, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	
	private void putStatusPreference(String name, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(STATUS_PREFERENCE_FILENAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(name, status.name());
				// commit writes synchronously, so a readStatus call made right after sees the new
				// value; this runs on the worker thread.
				editor.commit();
			}			
		}
	}
	
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The current status name tells receivers which step failed; filename and playlist id are
		// added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);
	}

	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored preference, so they report the last status written even when
	 * the service is not running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses broadcastManager, which is set here before any intent
		// reaches onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}


	@Override
	public void onDestroy() {
		// Pending or running loads are cancelled when the service is destroyed, but a save in
		// progress is left to finish.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
		
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The one-day default applies only when the extra is absent; createLoadIntent always
			// sets it to 0.
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L); // a day
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Cancellation wins even when a playlist was loaded, reporting CANCELLED_LOADING
			// instead.
			if (cancelled || (loader != null && loader.isCancelled()) ||
					(playlistExpander != null && playlistExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				// Stored before broadcasting so receivers calling getCurrentPlaylist see the new
				// playlist.
				currentPlaylist = playlist;
				Intent broadcastIntent;
				broadcastIntent = new Intent();
				broadcastIntent.setAction(Audioplayer_1588849161_e6d2b753fb_PlaylistManager.PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			} else {
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or still
				// LOADING when the loader was cancelled or failed without throwing.
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		}
		
		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			final Playlist playlist = getCurrentPlaylist();
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String playlistId = playlist.id;
	
			// All four ids are required, since getStringArray throws Resources.NotFoundException
			// for the default id 0.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// An empty filename disables saving, but a null one passes through and later makes
			// savePlaylist report ERROR_SAVING.
			final boolean saveAfterExpanding = (!"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);

			Playlist expanded = null;
			Resources res;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
			} else if (playlist != null && (res = getResources()) != null &&
					null != (playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name))) {
				final String []files = res.getStringArray(filesResId);
				final String []titles = res.getStringArray(titlesResId);
				final String []descriptions = res.getStringArray(descriptionsResId);
				final String []trackTypes = res.getStringArray(trackTypesResId);
				playlistExpander.source = playlist.source;
				playlistExpander.author = playlist.author;
				playlistExpander.description = playlist.description;
				playlistExpander.imageUrl = playlist.imageUrl;

				// The four arrays are passed together as parallel lists after the source metadata
				// is copied onto the expander.
				expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
			}
			// A cancelled expander yields CANCELLED_EXPANDING even if expand returned a playlist.
			if (playlistExpander != null && playlistExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expanded);
				Intent broadcastIntent;
				broadcastIntent = new Intent();
				broadcastIntent.setAction(Audioplayer_1588849161_e6d2b753fb_PlaylistManager.PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// AudioService is notified first, then the static playlist is replaced before the
				// broadcast goes out.
				currentPlaylist = expanded;
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
				broadcastManager.sendBroadcast(broadcastIntent);
				if (saveAfterExpanding) {
					// Saving runs within this intent, so the status moves from EXPANDED to SAVING
					// and then SAVED or ERROR_SAVING.
					savePlaylist(expanded, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		
		
		if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again unless its arguments are invalid, in which case
			// ERROR_SAVING replaces it.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
		
		if (ACTION_CANCEL.equals(action)) {
			// cancellation is handled in onStartCommand()
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// takes effect while the worker is still busy; the cancel intent still reaches
			// onHandleIntent, which does nothing with it.
			if (ACTION_CANCEL.equals(action)) {
				// This flag is only ever set to true, so later load or expand intents handled by
				// this same instance report as cancelled.
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancellation for
				// anything still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
