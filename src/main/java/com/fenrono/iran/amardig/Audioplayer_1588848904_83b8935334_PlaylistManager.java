/*
 * Loads, expands and saves a Playlist on the IntentService worker thread and reports each outcome
 * through local broadcasts. Requests arrive as intents with LOAD, EXPAND, SAVE or CANCEL actions,
 * and onHandleIntent handles them one at a time. CANCEL is also caught in onStartCommand, which
 * runs on the main thread, so it can flag work that is already running. Each step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so other components
 * can poll progress through readStatus and the is* helpers. The static currentPlaylist holds the
 * last loaded or expanded playlist, and EXPAND and SAVE work on it.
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

public class Audioplayer_1588848904_83b8935334_PlaylistManager extends IntentService {
	/**
	 * Mirrors the last value passed to setStatus. It is volatile because onDestroy reads it on the
	 * main thread while onHandleIntent writes it on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	/* Intent extras - Load playlist */
	private static final String EXTRA_FILENAME = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// default max age of a cached playlist: one day
	private static final long USE_CACHED_PLAYLIST_TIMEOUT_MILLISECS = 86400000L;

	/* Broadcasters */
	private static final String EXTRA_STATUS = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS";
	// the id of the playlist that was loaded/expanded
	private static final String EXTRA_PLAYLIST_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Static, so it outlives a single service instance. It is written by setCurrentPlaylist,
	 * broadcastLoaded and broadcastExpanded.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Doubles as the name of the shared preferences file that holds the persisted status.
	 */
	private static final String ACTION_BASE = "com.fenrono.iran.amardig.Audioplayer_1588848904_83b8935334.PlaylistManager";

	private static final String ACTION_LOAD = "com.fenrono.iran.amardig.Audioplayer_1588848904_83b8935334.PlaylistManager.action.LOAD";

	private static final String EXTRA_FILES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String ACTION_EXPAND = "com.fenrono.iran.amardig.Audioplayer_1588848904_83b8935334.PlaylistManager.action.EXPAND";
	
	/* Intent actions - save/cancel */
	private static final String ACTION_SAVE = "com.fenrono.iran.amardig.Audioplayer_1588848904_83b8935334.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.fenrono.iran.amardig.Audioplayer_1588848904_83b8935334.PlaylistManager.action.CANCEL";

	/* Receivers */
	public static final String ACTION_BROADCAST_BASE = ACTION_BASE + ".broadcast";
	public static final String ACTION_PLAYLIST_SAVED = ACTION_BROADCAST_BASE + ".PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_EXPANDED = ACTION_BROADCAST_BASE + ".PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_LOADED = ACTION_BROADCAST_BASE + ".PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_BROADCAST_BASE + ".PLAYLIST_NOT_LOADED";
	public static final String ACTION_ERROR = ACTION_BROADCAST_BASE + ".ERROR";	

	/**
	 * Every broadcast action begins with this prefix; for example, ACTION_PLAYLIST_LOADED is the
	 * prefix followed by "broadcast.PLAYLIST_LOADED".
	 */
	public static String getActionPrefix() {
		return ACTION_BASE + ".";
	}
	
	private static final String PLAYLIST_STATUS_PREF = "STATUS";

	public Audioplayer_1588848904_83b8935334_PlaylistManager() {
		super("Audioplayer_1588848904_83b8935334_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1588848904_83b8935334_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a cached file however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588848904_83b8935334_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
	  intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;

	}

	/**
	 * EXPANDING counts as loading because it is the second stage of getting a usable playlist.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING also counts as saving because an expand can end with savePlaylist.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has ever been written. Only setStatus writes this key, and it
	 * stores an enum name, so valueOf can parse it.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PLAYLIST_STATUS_PREF)) {
				ret = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return ret;
	}

  static Playlist getCurrentPlaylist() {
	  return currentPlaylist;
	}
  
  @Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
  	if (intent != null) {
  		String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service leads to onDestroy, which repeats the cancellation for
				// anything still pending or running.
				stopSelf();
			}
  	}

	  return super.onStartCommand(intent, flags, startId);
  }

	@Override
	public void onDestroy() {
		// The loader field is reused by savePlaylist, so the status check leaves a loader that is
		// writing a file alone and cancels only one that is loading.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isPending() || loader.isRunning()) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, USE_CACHED_PLAYLIST_TIMEOUT_MILLISECS);

				// A null filename produces an ERROR_LOADING broadcast with no filename extra,
				// because broadcastError skips null values.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

				// Cancellation is checked first, so a cancelled load is reported as
				// CANCELLED_LOADING even if a playlist came back.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else if (playlist == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcastIntent);
				} else {
					broadcastLoaded(filename, playlist);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Takes a local copy of the static field so the whole expand works on one
				// playlist.
				Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = playlist.id;
				Playlist expandedPlaylist = null;
				// Callers must supply all four IDs. 0 is not a valid resource ID, so
				// getStringArray would throw Resources.NotFoundException.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check, but savePlaylist then rejects it and
				// broadcasts ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// A cancel that arrived before this point skips building the expander altogether.
				if (cancelled) {
					expandedPlaylist = null;
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(playlist.id,	playlist.name);
						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              // The expanded playlist inherits its album metadata from the loaded playlist.
              expander.artist = playlist.artist;
							expander.artwork = playlist.artwork;
							expander.album = playlist.album;
							expander.genre = playlist.genre;

							expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// Cancellation is tested before the null result, so a cancelled expand is not
				// reported as an error.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					// broadcastExpanded replaces currentPlaylist with the expanded version, so a
					// later SAVE writes it. The save runs after the broadcast, so receivers see
					// EXPANDED before SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(expandedPlaylist);
					broadcastExpanded(expandedPlaylist);
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);

				// If currentPlaylist is null, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Updates the in-memory field used for broadcasts and the persisted copy read by the static
	 * helpers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PLAYLIST_STATUS_PREF, status);
	}

	private void broadcastSaved(String filename) {
		 Intent intent = new Intent();
		 intent.setAction(ACTION_PLAYLIST_SAVED);
		 intent.addCategory(Intent.CATEGORY_DEFAULT);
		 intent.putExtra(EXTRA_FILENAME, filename);
		 broadcaster.sendBroadcast(intent);
	 }

	 private void broadcastExpanded(Playlist playlist) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Assigned before sending, so a receiver that calls getCurrentPlaylist sees the new
			// playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
	 }

	 private void broadcastLoaded(String filename, Playlist playlist) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
	 }

	 private void broadcastError(String filename, String playlistId) {
			Intent intent = new Intent();
			intent.setAction(ACTION_ERROR);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Receivers tell cancellation from failure by this status name, since both use
			// ACTION_ERROR.
			intent.putExtra(EXTRA_STATUS, status.name());

			if (filename != null) {
				intent.putExtra(EXTRA_FILENAME, filename);
			}
			if (playlistId != null) {
				intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
			}
			broadcaster.sendBroadcast(intent);
	 }

	 private void saveStatus(String key, PlaylistStatus status) {
		  SharedPreferences prefs = getSharedPreferences(ACTION_BASE, Context.MODE_PRIVATE);

		  if (prefs != null) {
			  SharedPreferences.Editor editor = prefs.edit();

			  if (editor != null) {
			  	editor.putString(key, status.name());
          // commit writes synchronously, so a readStatus made right after setStatus returns the
          // new value.
          editor.commit();
			  }
		  }
	 }
	 
	 /**
	  * Captures now before loading and computes age as now minus the file's timestamp. With maxAge
	  * 86400000 and a timestamp 90000000 ms old, age exceeds maxAge, so the status becomes STALE
	  * and null is returned. A negative age, meaning a timestamp in the future, is stale too.
	  * Returns null when the load is stale, cancelled, failed or throws.
	  */
	 private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
			long now;
			long age;
			Playlist playlist = null;
			PlaylistStatus playlistStatus;
			
			loader = new Playlist.PlaylistLoader();
			if (loader != null) {
				try {
					now = System.currentTimeMillis();
					loader.load(this, filename);
					if (!loader.isCancelled() && !loader.hasFailed()) {
						age = now - loader.timestamp;
             if (maxAgeInMillis > 0 && (age < 0 || age > maxAgeInMillis)) {
            	setStatus(PlaylistStatus.STALE);
             } else {
              	playlist = loader.getPlaylist(this);
             	setStatus(PlaylistStatus.FRESH);
              AudioService.onPlaylistLoaded(playlist);
             }
					}
					return playlist;
			  } catch (FileNotFoundException e) {
					playlistStatus = PlaylistStatus.NOT_FOUND;
				} catch (IOException e) {
					e.printStackTrace();
					playlistStatus = PlaylistStatus.ERROR_LOADING;
				}
				
				setStatus(playlistStatus);
			}
			
			return playlist;
		}		

	/**
	 * Replaces the loader field with one wrapping the playlist, so onDestroy sees a saving loader.
	 * Null or empty input skips SAVING and goes straight to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;

		if (playlist == null || filename == null || "".equals(filename)) {
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			} else {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					saved = true;
				} catch (IOException e) {
					// An IOException leaves saved false, so ERROR_SAVING is broadcast with the
					// filename.
					e.printStackTrace();
				}
			}
		}

		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
 }
}
