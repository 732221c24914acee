/*
 * Runs playlist work on an IntentService worker thread: it loads a playlist file with an age
 * check, expands the current playlist from string-array resources, and saves it. Each step records
 * a PlaylistStatus both in a field and in SharedPreferences, so the static helpers can read
 * progress from any context. Results go out as local broadcasts carrying the STATUS, FILENAME and
 * PLAYLIST_ID extras. EXPAND and SAVE read the static current playlist, so a successful LOAD or a
 * call to setCurrentPlaylist must come first.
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

public class Audioplayer_1588844827_70ff9e972c_PlaylistManager extends IntentService {

	/**
	 * Action and broadcast names use PREFIX, while extra keys use the shorter EXTRA_PREFIX.
	 */
	private static final String PREFIX = "com.fenrono.iran.amardig.Audioplayer_1588844827_70ff9e972c.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.fenrono.iran.amardig.PlaylistManager.";
	public static final String PREF_NAME = "com.fenrono.iran.amardig.Audioplayer_1588844827_70ff9e972c.PlaylistManager";
	public static final String PREF_STATUS_KEY = "STATUS";
	public static final String PLAYLIST_LOADED = PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_EXPANDED = PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED = PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	public static final String ERROR = PREFIX + "broadcast.ERROR";
	public static final String STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX
			+ "extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX
			+ "extra.TRACK_TYPES_RES_ID";
	public static final String MAX_AGE_MILLISECS = EXTRA_PREFIX
			+ "extra.MAX_AGE_MILLISECS";
	public static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "extra.SAVE_AFTER_EXPANDING";
	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	/**
	 * This is 86,400,000 ms, used when a LOAD intent carries no MAX_AGE_MILLISECS extra.
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * 24 * 1000; // 1
																				// day
	public static final long NO_MAX_AGE = 0l;
	private LocalBroadcastManager localBroadcast;
	/**
	 * The field is static, so it outlives this service instance and is shared with package code
	 * through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because the worker thread writes them, while onStartCommand and
	 * onDestroy read or change them on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only onStartCommand sets this flag, and nothing clears it, so every LOAD or EXPAND still
	 * queued on this instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1588844827_70ff9e972c_PlaylistManager() {
		super("Audioplayer_1588844827_70ff9e972c_PlaylistManager");
	}

	public static String getPrefix() {
		return PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus s = getStatus(context);
		return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. PlaylistStatus.valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS_KEY)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcast = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is left alone while saving, because savePlaylist swaps in a loader that holds
		// the save.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so even a rejected request
				// changes the persisted status.
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(FILENAME);
				final long maxAgeMillisecs = intent.getLongExtra(
						MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendError(fileName, null);
				} else {
					Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
					// The check runs after loading, so a cancel that arrives mid-load turns even a
					// loaded playlist into a CANCELLED_LOADING error. An expander cancelled by an
					// earlier EXPAND on this instance also counts.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendError(fileName, null);
					} else if (playlist != null) {
						sendPlaylistLoaded(playlist, fileName);
					} else {
						// The STATUS extra tells receivers why no playlist came back: STALE,
						// NOT_FOUND, ERROR_LOADING, or still LOADING when the loader failed
						// without an exception.
						Intent bi = new Intent();
						bi.setAction(PLAYLIST_NOT_LOADED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						bi.putExtra(STATUS, status.name());
						bi.putExtra(FILENAME, fileName);
						localBroadcast.sendBroadcast(bi);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				final Playlist original = currentPlaylist;
				if (original == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendError(null, null);
				} else {
					// The id is captured up front so every later error broadcast names the
					// playlist being expanded.
					final String id = original.id;
					// A missing extra leaves 0, which getStringArray rejects with
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID,
							0);
					String filename = intent.getStringExtra(FILENAME);
					// An empty filename turns saving off, but a null one does not, and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING,
									false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, original.id);
						return;
					} else if (original != null) {
						final Resources res = getResources();
						if (res != null) {
							// The expander is built from the original's id and title. The creator,
							// image, annotation and license are copied below so the expanded
							// playlist keeps them.
							expander = new Playlist.PlaylistExpander(
									original.id, original.title);
							if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.creator = original.creator;
								expander.image = original.image;
								expander.annotation = original.annotation;
								expander.license = original.license;
								playlist = expander.expand(files, titles,
										descriptions, trackTypes).build();
							}
						}
					}
					// The cancel check comes before the result check, so a playlist finished
					// during a cancel is dropped.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendError(null, id);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// sendPlaylistExpanded also replaces currentPlaylist, so a later SAVE
						// writes the expanded version.
						AudioService.onPlaylistExpanded(playlist);
						sendPlaylistExpanded(playlist);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						sendError(null, id);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or sets ERROR_SAVING when there is no current
				// playlist or no filename.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * NO_MAX_AGE turns off the age check in loadPlaylist, so a stored playlist of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588844827_70ff9e972c_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLISECS, NO_MAX_AGE);
		return intent;
	}

	// -- Private Methods
	// -----------------------------------------------------------------

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist p = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is read before load, so the age is measured from when loading started.
				final long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					// With a limit of 86,400,000 and a timestamp 90,000,000 ms before now, the age
					// is over the limit, so the status is STALE and null is returned. A future
					// timestamp gives a negative age, which is also STALE. A limit of 0 or less
					// accepts any age.
					if (maxAgeMillisecs <= 0 || !(age < 0 || age > maxAgeMillisecs)) {
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService gets the playlist here, but currentPlaylist is only
						// replaced later in sendPlaylistLoaded, and only if the request was not
						// cancelled.
						AudioService.onPlaylistLoaded(p);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come first
				// to give NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return p;
	}

	private void sendPlaylistLoaded(Playlist playlist, String filename) {
		Intent bi = new Intent();
		bi.setAction(PLAYLIST_LOADED);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		// Setting the shared playlist here ties it to the success broadcast, so EXPAND and SAVE
		// only see playlists that were announced.
		currentPlaylist = playlist;
		bi.putExtra(FILENAME, filename);
		bi.putExtra(PLAYLIST_ID, playlist.id);
		localBroadcast.sendBroadcast(bi);
	}

	private void sendPlaylistExpanded(Playlist playlist) {
		Intent bi = new Intent();
		bi.setAction(PLAYLIST_EXPANDED);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		bi.putExtra(PLAYLIST_ID, playlist.id);
		localBroadcast.sendBroadcast(bi);
	}

	private void sendPlaylistSaved(String filename) {
		Intent bi = new Intent();
		bi.setAction(PLAYLIST_SAVED);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(FILENAME, filename);
		localBroadcast.sendBroadcast(bi);
	}

	/**
	 * The status extra comes from the field that setStatus last wrote. Filename and id are added
	 * only when non-null, so receivers must handle them being absent.
	 */
	private void sendError(String filename, String id) {
		Intent bi = new Intent();
		bi.setAction(ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(STATUS, status.name());
		if (filename != null) {
			bi.putExtra(FILENAME, filename);
		}
		if (id != null) {
			bi.putExtra(PLAYLIST_ID, id);
		}
		localBroadcast.sendBroadcast(bi);
	}

	private void savePlaylist(Playlist p, String filename) {
		// Null or empty input becomes an ERROR_SAVING broadcast instead of reaching the loader.
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The loader field is replaced with one wrapping the playlist to save, which onDestroy
			// then leaves running because the status is SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					sendPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendError(filename, null);
				}
			}
		}
	}

	/**
	 * The field serves this instance's broadcasts, while the preference serves getStatus in other
	 * components.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		putStatus(PREF_STATUS_KEY, s);
	}

	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor e = prefs.edit();
			if (e != null) {
				e.putString(key, status.name());
				// commit writes synchronously, unlike apply, so the new status is stored before
				// the broadcast that usually follows.
				e.commit();
			}
		}
	}
}
