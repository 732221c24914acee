/*
 * Runs playlist loading, expanding and saving as queued IntentService work, reporting each outcome
 * through local broadcasts tagged with this class's action prefix. Every step goes through
 * setStatus, which keeps a volatile in-memory status and a copy in SharedPreferences that the
 * static is… helpers read from other components. The playlist last loaded or expanded is kept in a
 * static field, so EXPAND and SAVE act on whatever an earlier LOAD, EXPAND or setCurrentPlaylist
 * left there. CANCEL is acted on in onStartCommand, which flips cancellation state on the loader
 * or expander that the worker thread is using.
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

@SuppressWarnings("deprecation")
public class Audioplayer_1588846361_093760b47c_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.fenrono.iran.amardig.Audioplayer_1588846361_093760b47c.PlaylistManager.";
	/**
	 * Drops the trailing dot from ACTION_PREFIX to get the preferences file name.
	 */
	private static final String SHARED_PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length()-1);

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_PREFIX = "com.fenrono.iran.amardig.PlaylistManager.extra.";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	/**
	 * Key inside that preferences file; its value is always a PlaylistStatus constant name written
	 * by saveStatus.
	 */
	private static final String STATUS = "STATUS";

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread to cancel the running job.
	 */
	private volatile Playlist.PlaylistLoader store;

	private volatile Playlist.PlaylistExpander expander;

	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist outlives this service instance and stays readable through
	 * getCurrentPlaylist after the service stops.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1588846361_093760b47c_PlaylistManager() {
		super("Audioplayer_1588846361_093760b47c_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so any saved playlist is
	 * accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1588846361_093760b47c_PlaylistManager.class);
		i.putExtra(EXTRA_FILENAME, fileName);
		i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return i;
	}

	/**
	 * Falls back to UNKNOWN when the preferences file has no status yet; otherwise it parses the
	 * stored constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS)) {
			currentStatus = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return currentStatus;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist p){
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				// A null or empty file name skips loading entirely and is reported as
				// ERROR_LOADING.
				if (fileName != null && !"".equals(fileName)) {
					Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);

					// Cancellation can arrive from the main thread while loadPlaylist runs, so all
					// three flags are checked after it returns; if any is set, the load result is
					// discarded and reported as CANCELLED_LOADING.
					if (!cancelled 
							&& (store == null || !store.isCancelled()) 
							&& (expander == null || !expander.isCancelled())) {

						// Broadcast the result if the playlist was successfully loaded.
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent bi = new Intent();
								bi.setAction(BROADCAST_PLAYLIST_LOADED);
								bi.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting so that receivers can fetch the
								// playlist with getCurrentPlaylist when they handle the broadcast.
								currentPlaylist = loadedPlaylist;
								bi.putExtra(EXTRA_FILENAME, fileName);
								bi.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								localBroadcastManager.sendBroadcast(bi);
							}
						} else {
							// Broadcast a failed load.
							Intent bi = new Intent();
							bi.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							bi.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status loadPlaylist left behind, such as NOT_FOUND,
							// STALE or ERROR_LOADING. It is still LOADING if the loader failed or
							// was cancelled without throwing.
							bi.putExtra(EXTRA_STATUS, status.name());
							bi.putExtra(EXTRA_FILENAME, fileName);
							localBroadcastManager.sendBroadcast(bi);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				String pId = null;
				Playlist playlistToExpand = currentPlaylist; 
				Playlist expandedPlaylist = null;
				if (playlistToExpand != null) {

					pId = playlistToExpand.id;

					// Each ID defaults to 0. Callers must supply all four, because getStringArray
					// throws NotFoundException for an ID that does not exist.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty file name turns saving off. A null name passes this test, and
					// savePlaylist then rejects it as ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
					if (!cancelled && playlistToExpand != null) {
						Resources res = getResources();
						if (res != null) {
							// Kept in the field rather than a local so that onStartCommand and
							// onDestroy can cancel it while expand is running.
							expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.name);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.title = playlistToExpand.title;
								expander.artist = playlistToExpand.artist;
								expander.description = playlistToExpand.description;
								expander.artwork = playlistToExpand.artwork;

								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.id);
						return;
					}

					// Did the expansion fail because it was cancelled?
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pId);
						return;
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
					}


					// Broadcast the result if the playlist was successfully expanded.
					if (expandedPlaylist != null) {
						if (expandedPlaylist != null) {
							Intent bi = new Intent();
							bi.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bi.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the current playlist, so a later SAVE without its own
							// playlist writes the expanded version.
							currentPlaylist = expandedPlaylist;
							bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(bi);
						}
					}

					if (saveAfterExpanding && expandedPlaylist != null) {
						savePlaylist(expandedPlaylist, fileName);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, pId);
				}
			} else if (ACTION_SAVE.equals(action)) {

				// savePlaylist sets SAVING again or switches to ERROR_SAVING; it reads the static
				// playlist, which may be null.
				setStatus(PlaylistStatus.SAVING);

				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, fileName);

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			} 	
		}
	}

	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist loadedPlaylist = null;
		// Assigned to the field so a cancel can reach it during load.
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				// Record the current time so that we can compare it with the loaded
				// playlist's timestamp.
				long now = System.currentTimeMillis();
				store.load(this, fileName);
				// A loader that was cancelled or failed without throwing leaves the status at
				// LOADING and returns null.
				if (!store.isCancelled() && !store.hasFailed()) {
					// Reject the playlist if it is older than maxAge.
					long age = now - store.timestamp;
					// Rejects the playlist only when maxAge is positive and its timestamp is in
					// the future or older than maxAge. For example, with maxAge 86400000, a
					// timestamp 172800000 ms old gives STALE and returns null, while maxAge 0
					// accepts it.
					if (!(maxAge > 0 && (age < 0 || age > maxAge))) {
						loadedPlaylist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// Caught before IOException, which it extends, so a missing file gets its own
				// NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	private void savePlaylist(Playlist p, String fileName) {
		// Any of these gives ERROR_SAVING plus an error broadcast; nothing is written.
		if (p == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// A loader wrapping p replaces the field. onDestroy leaves it alone while the status
			// is SAVING, so a save is not cut short.
			store = new Playlist.PlaylistLoader(p);
			if (store == null) {
				return;
			}
			try {
				store.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}

	/**
	 * Updates memory for broadcasts and onDestroy, and preferences for readStatus callers in other
	 * components.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus(STATUS, newStatus);
	}

	private void saveStatus(String prefKey, PlaylistStatus newStatus) {
		SharedPreferences sp = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString(prefKey, newStatus.name());
				// commit writes synchronously, so the new status is in preferences before the next
				// step of the job runs.
				spe.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent bi = new Intent();
		bi.setAction(BROADCAST_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers tell the cause of an error from this status, since every failure uses the same
		// ERROR action.
		bi.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bi.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(bi);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent bi = new Intent();
		bi.setAction(BROADCAST_PLAYLIST_SAVED);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(bi);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Created here because onCreate runs before any intent reaches onHandleIntent, which uses
		// it for every broadcast.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a cancel takes effect at once instead
		// of waiting behind the job running on the worker thread.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			// Cancel the loader
			if (store != null){
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}

			// Cancel the expander
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still passed on and queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {

		// Cancel the loader.
		// If saving, we can't cancel it.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())){
			store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		// Cancel the expander.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * These helpers read the persisted status, not the live field, so they work without a
	 * reference to the service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
}
