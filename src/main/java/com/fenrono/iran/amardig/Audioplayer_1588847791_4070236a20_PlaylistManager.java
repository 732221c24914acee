/*
 * Loads a playlist file, expands a loaded playlist from string-array resources, and saves
 * playlists, reporting each outcome through local broadcasts. Requests arrive as intents that
 * onHandleIntent handles one at a time on the worker thread. The current playlist lives in a
 * static field shared across requests, so expand and save work on whatever the last successful
 * load or expand left there. Each step records a PlaylistStatus in a volatile field and in shared
 * preferences, and the static query helpers read it from there. A cancel request is caught earlier
 * in onStartCommand on the main thread, where it flags the running loader or expander and stops
 * the service.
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

public class Audioplayer_1588847791_4070236a20_PlaylistManager extends IntentService {
    /**
     * Action names and, through BROADCAST_PREFIX, broadcast names are built from this prefix, so
     * changing it changes every string that senders and receivers must match.
     */
    private static final String ACTION_PREFIX = "com.fenrono.iran.amardig.Audioplayer_1588847791_4070236a20.PlaylistManager.";
    static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Written on the worker thread but also read and cancelled from onStartCommand and onDestroy
     * on the main thread, hence volatile. Saving reuses this slot too.
     */
    private volatile Playlist.PlaylistLoader loadTask;
    private volatile Playlist.PlaylistExpander expandTask;
    /**
     * Set by a cancel request; checked after a load finishes and before an expansion starts.
     */
    private volatile boolean cancelled = false;
    /**
     * Last recorded step, sent as EXTRA_STATUS in error and not-loaded broadcasts; kept in step
     * with the preference written by setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * Used as the shared preferences file name, not as a key prefix.
     */
    private static final String PREF_PREFIX = "com.fenrono.iran.amardig.Audioplayer_1588847791_4070236a20.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    public static final String EXTRA_PREFIX = "com.fenrono.iran.amardig.PlaylistManager.";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int before widening. Applied
     * only when a load intent has no EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long DEFAULT_MAX_FILE_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    // reference to the local broadcast manager
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives a single service instance within the process. Set by a successful
     * load or expand, or by setLoadedPlaylist, and read by expand and save.
     */
    private static Playlist loadedPlaylist = null;

    public Audioplayer_1588847791_4070236a20_PlaylistManager() {
        super("Audioplayer_1588847791_4070236a20_PlaylistManager");
    }

    /**
     * Passes a max age of 0, which makes loadPlaylist skip the staleness check. Intents built
     * elsewhere that omit the extra get the one-day default instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1588847791_4070236a20_PlaylistManager.ACTION_LOAD, null, context,
                Audioplayer_1588847791_4070236a20_PlaylistManager.class);
        intent.putExtra(Audioplayer_1588847791_4070236a20_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1588847791_4070236a20_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L); // 0 indicates that files of indefinite age are OK
        return intent;
    }

    /**
     * A null playlist or an empty or null filename fails immediately with ERROR_SAVING. Otherwise
     * status goes SAVING, then SAVED or ERROR_SAVING, each with its matching broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set before the write because onDestroy leaves the loader alone while status is SAVING,
        // letting the file write finish.
        setStatus(PlaylistStatus.SAVING);

        // start the save
        this.loadTask = new Playlist.PlaylistLoader(playlist);

        // bail if we couldn't make one
        if (this.loadTask == null) {
            return;
        }

        // save the playlist file
        try {
            // Runs synchronously on the worker thread; the status and broadcast follow only after
            // it returns.
            this.loadTask.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns the playlist or null. Status ends as FRESH, STALE, NOT_FOUND or ERROR_LOADING. If
     * the loader was cancelled or failed, it returns null without changing status, so the status
     * is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        this.loadTask = new Playlist.PlaylistLoader();

        // bail if we couldn't make one
        if (this.loadTask == null) {
            return null;
        }

        Playlist playlist = null;
        try {
            // time the load
            long loadStartTimeMillis = System.currentTimeMillis();

            // read a playlist file
            this.loadTask.load(this, filename);

            // bail if the load didn't complete
            if (this.loadTask.isCancelled() || this.loadTask.hasFailed()) {
                return null;
            }

            // check the age of the file against the requested maximum
            long ageMillis = loadStartTimeMillis - this.loadTask.timestamp;
            if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                playlist = null;
            } else {
                // get the playlist we've loaded
                playlist = this.loadTask.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // pass a handle to the playlist to the user audio service
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    static void setLoadedPlaylist(Playlist thePlaylist) {
        loadedPlaylist = thePlaylist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    public static String getActionPrefix() {
        return Audioplayer_1588847791_4070236a20_PlaylistManager.ACTION_PREFIX;
    }

    /**
     * Reads the persisted status, so any component with a context can query it whether or not the
     * service is running. Returns UNKNOWN when nothing has been saved yet.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // read the saved status
        SharedPreferences prefs = cw.getSharedPreferences(PREF_PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_STATUS)) {
                // retrieve the saved status string
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * The field feeds outgoing broadcasts; the preference feeds readStatus and the is* helpers.
     */
    private void setStatus(PlaylistStatus newStatus) {
        // keep a copy
        this.status = newStatus;

        // save it
        saveStatus(PREF_STATUS, newStatus);
    }

    /**
     * Because these helpers read the persisted value, they report the last recorded step even
     * after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus loadStatus = readStatus(cw);
        return loadStatus == PlaylistStatus.LOADING || loadStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus loadStatus = readStatus(cw);
        return loadStatus == PlaylistStatus.SAVING || loadStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * commit writes synchronously, so readStatus sees the new value as soon as this returns.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        // save status
        SharedPreferences prefs = getSharedPreferences(PREF_PREFIX, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                ed.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast helper runs; every broadcast goes through this
        // process-local manager.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The loader is cancelled by writing its state directly, and the expander through cancel(). A
     * save in progress is left to finish.
     */
    @Override
    public void onDestroy() {
        // cancel the loader if not saving and it is still working
        if (status != PlaylistStatus.SAVING && loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
            loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // cancel the expander if it is still working
        if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = null;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                String filenameExtra = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecsExtra = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_FILE_AGE_MILLISECS);
                if (filenameExtra == null || "".equals(filenameExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameExtra, null);
                    return;
                } else {
                    playlist = loadPlaylist(filenameExtra, maxAgeMillisecsExtra);

                    // Any cancellation flag, including one on an expander left from an earlier
                    // expand, turns the result into CANCELLED_LOADING plus an error broadcast
                    // instead of a loaded or not-loaded one.
                    if (cancelled || (loadTask != null && loadTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())) {
                        // user cancelled or our playlist is being expanded... don't broadcast result
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameExtra, null);
                        return;
                    }

                    // The not-loaded broadcast carries the status that explains why: STALE,
                    // NOT_FOUND or ERROR_LOADING, or LOADING if the loader failed without
                    // throwing.
                    if (playlist == null) {
                        // send the failure broadcast
                        Intent cannotLoadIntent = new Intent();
                        cannotLoadIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        cannotLoadIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        cannotLoadIntent.putExtra(EXTRA_STATUS, status.name());
                        cannotLoadIntent.putExtra(EXTRA_FILENAME, filenameExtra);
                        broadcastManager.sendBroadcast(cannotLoadIntent);
                        return;
                    } else {
                        // let anyone that's listening know that we're loaded and send them the playlist id
                        if (playlist != null) {
                            // broadcast that the playlist has been loaded
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // keep a reference to it here
                            loadedPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filenameExtra);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expanding needs a playlist already in loadedPlaylist; without one it ends with
                // ERROR_EXPANDING and an error broadcast with no extras.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist textPlaylist = loadedPlaylist;
                if (textPlaylist != null) {
                    Playlist expandedPlaylist = null;
                    String playlistId = textPlaylist.id;
                    // Each id defaults to 0 when absent. All four arrays are read from these ids
                    // below.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. If the save flag is set, savePlaylist
                    // then rejects it with ERROR_SAVING after the expanded broadcast.
                    boolean shouldSaveExpandedPlaylist = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before any resource work, so an earlier cancel skips expansion
                    // entirely.
                    if (cancelled) {
                        // user cancelled... don't broadcast result
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, textPlaylist.id);
                        return;
                    } else if (textPlaylist != null) {
                        // make sure we have something to work with
                        Resources res = getResources();
                        if (res != null) {
                            // make the expander task
                            this.expandTask = new Playlist.PlaylistExpander(textPlaylist.id, textPlaylist.name);
                            if (this.expandTask != null) {
                                // read the resources and expand the playlist
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                Playlist.PlaylistExpander pe = this.expandTask;
                                pe.title = textPlaylist.title;
                                pe.artist = textPlaylist.artist;
                                pe.description = textPlaylist.description;
                                pe.imageUrl = textPlaylist.imageUrl;
                                // expand combines the four parallel arrays into tracks, and build
                                // produces the new Playlist.
                                expandedPlaylist = pe.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // if the task is no longer valid, return
                    if (this.expandTask != null && this.expandTask.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }

                    if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // pass a handle to the playlist to the user audio service
                        AudioService.onPlaylistExpanded(expandedPlaylist);

                        // broadcast information about the expanded playlist
                        if (expandedPlaylist != null) {
                            // broadcast that the playlist has been expanded
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // keep a reference to it here
                            loadedPlaylist = expandedPlaylist;
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        }

                        // if requested, save the expanded playlist
                        if (shouldSaveExpandedPlaylist) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                } else {
                    // nothing to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                String filenameExtra = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever is currently in loadedPlaylist; if nothing has been loaded, this
                // ends in ERROR_SAVING.
                savePlaylist(loadedPlaylist, filenameExtra);
            } else if (ACTION_CANCEL.equals(action)) {
                // do nothing
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // store the cancelled state
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loadTask != null) {
                    loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expandTask != null) {
                    expandTask.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still handed to the superclass, so it is queued as well and handled
        // as a no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Always carries the current status; the filename and playlist id extras are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // broadcast that an error has occurred

        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Carries only the filename; receivers can read the status through readStatus.
     */
    private void broadcastPlaylistSaved(String filename) {
        // broadcast that the playlist has been saved

        Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(savedIntent);
    }
}
