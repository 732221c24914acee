/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Load reads a file through PlaylistLoader, checks its
 * age and makes the result the shared static current playlist. Expand builds a new playlist from
 * four string-array resources with PlaylistExpander, replaces the current playlist and can save
 * it. Every step writes a PlaylistStatus both to a field and to shared preferences, so the static
 * is-helpers can report progress from any context. A cancel request sets flags on the main thread
 * that the worker checks after loading and before and after expanding.
 */
package com.fenrono.iran.amardig;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrono.iran.amardig.Playlist.PlaylistExpander;
import com.fenrono.iran.amardig.Playlist.PlaylistLoader;
import com.fenrono.iran.amardig.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * onHandleIntent runs queued intents one by one on a worker thread, while onStartCommand runs on
 * the main thread, which is why cancelling is caught there rather than waiting in the queue.
 */
public class Audioplayer_1588846179_7efa2a883b_PlaylistManager extends IntentService {
    public static final String ACTION_BROADCAST_ERROR = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.broadcast.ERROR";
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_CANCEL_PROCESSING = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.action.CANCEL";
    private static final String ACTION_EXPAND_PLAYLIST = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.action.EXPAND";
    private static final String ACTION_LOAD_PLAYLIST = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE_PLAYLIST = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.action.SAVE";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String KEY_STATUS = "STATUS";
    private static final String PREFS_FILENAME = "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager";
    /**
     * Static, so it is shared by every instance and by callers of getCurrentPlaylist and
     * setCurrentPlaylist; load and expand replace it on the worker thread.
     */
    private static Playlist currentPlaylist = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand sets it on the main thread and the worker reads it; nothing
     * here sets it back to false, so later loads and expands on the same instance report
     * cancellation.
     */
    private volatile boolean cancelled = false;
    /**
     * Both workers are volatile for the same reason, and each request replaces them with a new
     * instance.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistLoader playlistIo;
    /**
     * Holds the last value passed to setStatus; the static helpers read the persisted copy
     * instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1588846179_7efa2a883b_PlaylistManager() {
        super("Audioplayer_1588846179_7efa2a883b_PlaylistManager");
    }

    /**
     * Returns a playlist only when the loader neither failed nor was cancelled and the age check
     * passes; otherwise it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING in status, or
     * the caller's LOADING if the loader failed or was cancelled without throwing.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        this.playlistIo = new PlaylistLoader();
        if (this.playlistIo != null) {
            try {
                // The clock is read before loading, so the time spent reading the file doesn't
                // count toward the age.
                long currentTimeMillis = System.currentTimeMillis();
                this.playlistIo.load(this, filename);
                if (!this.playlistIo.isCancelled() && !this.playlistIo.hasFailed()) {
                    // Example: with maxAge 86400000 and a file saved 90000000 ms before the clock
                    // reading, age exceeds maxAge and the status becomes STALE.
                    long age = currentTimeMillis - this.playlistIo.timestamp;
                    // A positive maximum age rejects files saved too long ago or in the future
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = this.playlistIo.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent makes this the current
                        // playlist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Works from any context, so components outside the service can ask about progress; a missing
     * key reads as UNKNOWN, and a stored value is an enum name because only storeStatus writes it,
     * using name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        return (sharedPreferences == null || !sharedPreferences.contains(KEY_STATUS)) ? playlistStatus : PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    /**
     * Matches the preferences file name plus a trailing dot.
     */
    public static String getPrefixKey() {
        return "com.fenrono.iran.amardig.Audioplayer_1588846179_7efa2a883b.PlaylistManager.";
    }

    /**
     * The status extra comes from the field, so callers set the status before sending; filename
     * and playlist id are added only when they are given.
     */
    private void sendErrorBroadcast(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Either of the two states means the current playlist may be replaced soon.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A maximum age of 0 turns the age check off, so any saved file loads; without this extra
     * onHandleIntent would use its one-day default.
     */
    static Intent newLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1588846179_7efa2a883b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
     * error broadcast carrying the filename; success returns early and skips that path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set again because the expand path calls this while the status is EXPANDED; SAVING
            // also keeps onDestroy from cancelling this loader.
            setStatus(PlaylistStatus.SAVING);
            this.playlistIo = new PlaylistLoader(playlist);
            if (this.playlistIo == null) {
                return;
            }
            try {
                this.playlistIo.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
    }

    private void sendSavedBroadcast(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Keeps the field and the stored value in step; commit writes synchronously, so readStatus
     * sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        storeStatus(KEY_STATUS, playlistStatus);
    }

    private void storeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_FILENAME, MODE_PRIVATE);
        if (sharedPreferences == null) {
            return;
        }
        Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putString(key, playlistStatus.name());
            editor.commit();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast uses this manager, so it must exist before any intent is handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled only when it is pending or running and no save is under way, so
        // a save is not interrupted.
        if (!(this.status == PlaylistStatus.SAVING || this.playlistIo == null || (!this.playlistIo.isPending() && !this.playlistIo.isRunning()))) {
            this.playlistIo.state = LoaderState.CANCELLED;
        }
        // An expander is cancelled only while it is pending or running.
        if (!(this.expander == null || (!this.expander.isPending() && !this.expander.isRunning()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String filename;
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                // LOADING is set before the filename is checked, so even an empty name passes
                // through LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, files older than 86400000 ms (24 hours) count as stale.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                // Checked after loading, so a cancelled load reports CANCELLED_LOADING rather than
                // not-loaded; an expander left cancelled by an earlier request on this instance
                // counts too.
                if (this.cancelled
                        || (this.playlistIo != null && this.playlistIo.isCancelled())
                        || (this.expander != null && this.expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    sendErrorBroadcast(filename, null);
                    return;
                }
                if (loadedPlaylist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replaced before broadcasting, so receivers that call getCurrentPlaylist get
                    // the new playlist.
                    currentPlaylist = loadedPlaylist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                    this.broadcastManager.sendBroadcast(loadedIntent);
                    return;
                }
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing loaded, for example STALE or NOT_FOUND.
                notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                this.broadcastManager.sendBroadcast(notLoadedIntent);
                return;
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding always starts from the current playlist; with none, it ends in
                // ERROR_EXPANDING with no playlist id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    // Each id is 0 when its extra is absent; all four arrays are read and passed
                    // to the expander together.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving is skipped for an empty filename; a null filename still passes this
                    // test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
                    Playlist expanded = null;
                    // A cancel received before this point skips building entirely.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlist.id);
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expanded playlist inherits the metadata of the playlist it
                                // was built from.
                                this.expander.description = playlist.description;
                                this.expander.category = playlist.category;
                                this.expander.author = playlist.author;
                                this.expander.artwork = playlist.artwork;
                                expanded = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancellation wins over a built result, so nothing is published if the
                    // expander was cancelled.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    } else if (expanded != null) {
                        // Order: status, AudioService, current playlist, broadcast, then the
                        // optional save, whose SAVED or ERROR_SAVING replaces EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expanded);
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                            return;
                        }
                        return;
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendErrorBroadcast(null, playlistId);
                        return;
                    }
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                sendErrorBroadcast(null, null);
                return;
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // Saves whatever is current; with no current playlist savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
                return;
            } else if (ACTION_CANCEL_PROCESSING.equals(action)) {
                // Cancelling is handled in onStartCommand
                return;
            } else {
                // Unknown actions leave the status unchanged.
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, so it can stop a request the
        // worker is already handling; the intent is still passed on and later reaches the no-op
        // branch.
        if (intent != null && ACTION_CANCEL_PROCESSING.equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistIo != null) {
                this.playlistIo.state = LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service leads to onDestroy, which cancels an active loader or expander
            // again; a running save is left alone.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
