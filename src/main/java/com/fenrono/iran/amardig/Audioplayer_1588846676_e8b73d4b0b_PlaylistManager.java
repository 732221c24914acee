/*
 * Runs playlist loading, expansion and saving as queued background work, one intent at a time, and
 * reports each outcome to the rest of the app through local broadcasts. Each step records a
 * PlaylistStatus both in a field and in a private preferences file, so other components can query
 * progress through the static helpers without a running instance. The finished playlist is kept in
 * a static field shared with callers. A load or an expansion replaces it, and expansion and saving
 * start from it, so a load must succeed before an expand or save has anything to work on.
 * Cancellation is flagged from onStartCommand on the main thread, where the worker thread's loader
 * and expander can see it.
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

/**
 * LOAD, EXPAND and SAVE run in onHandleIntent on the IntentService worker thread, while CANCEL is
 * acted on earlier, in onStartCommand.
 */
public class Audioplayer_1588846676_e8b73d4b0b_PlaylistManager extends IntentService {
    /**
     * Every action and broadcast name starts with this prefix, and getPrefix exposes it.
     */
    private static final String PREFIX = "com.fenrono.iran.amardig.Audioplayer_1588846676_e8b73d4b0b.PlaylistManager.";
    private static final String PREFERENCES_FILENAME = "com.fenrono.iran.amardig.Audioplayer_1588846676_e8b73d4b0b.PlaylistManager";
    /**
     * Preference key under which setStatus stores the name of the status enum.
     */
    private static final String KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD = PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Extra keys use a prefix different from PREFIX, so they cannot be built from getPrefix.
     */
    private static final String EXTRA_FILENAME = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so the playlist outlives a single service instance and other classes can read it
     * through getCurrentPlaylist; a successful LOAD or EXPAND replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread;
     * getStatus returns the persisted copy, not this field.
     */
    private volatile PlaylistStatus status;

    /**
     * Replaced by the worker thread for each load or save and read from onStartCommand and
     * onDestroy to cancel the running job.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Assigned in onCreate, and every broadcast helper needs it set.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1588846676_e8b73d4b0b_PlaylistManager() {
        // The name labels the worker thread. UNKNOWN is set in memory only; the preferences keep
        // the last stored status until setStatus runs.
        super("Audioplayer_1588846676_e8b73d4b0b_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Set by a CANCEL intent and never cleared, so once it is set, every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * A max age of 0 means no age limit in loadPlaylist; without this extra the handler would
     * default to one day.
     */
    static Intent createLoadIntent(Context context, String playlistFileName) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588846676_e8b73d4b0b_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, playlistFileName);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);

        return loadIntent;
    }

    /**
     * Saves through a PlaylistLoader that wraps the given playlist. A null playlist, a null or
     * empty filename, or an IOException from save leaves error true, which ends in ERROR_SAVING
     * and an error broadcast; only a completed save yields SAVED and a saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = true;

        if (null != playlist) {
            if (null != filename) {
                if (!"".equals(filename)) {
                    error = false;

                    setStatus(PlaylistStatus.SAVING);

                    // Kept in the loader field so onStartCommand can mark it cancelled; onDestroy
                    // leaves it alone while status is SAVING.
                    loader = new Playlist.PlaylistLoader(playlist);

                    if (null != loader) {
                        try {
                            loader.save(this, filename);
                            setStatus(PlaylistStatus.SAVED);
                            broadcastPlaylistSaved(filename);
                        } catch (IOException e) {
                            e.printStackTrace();
                            error = true;
                        }
                    }
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Error broadcasts read the status field, so callers set the status before broadcasting.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        saveStatus(KEY_STATUS, playlistStatus);
    }

    /**
     * commit writes synchronously, so a receiver that calls getStatus after the following
     * broadcast reads the new value.
     */
    private void saveStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);

        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();

            if (null != editor) {
                editor.putString(key, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns a playlist only when the load ends neither cancelled nor failed and its timestamp
     * passes the age test; otherwise it returns null. A load that is cancelled or fails without
     * throwing sets no status here, so the status stays LOADING from onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // load the playlist only if it exists and is not older than maxAge (no age limit when maxAge <= 0)
        loader = new Playlist.PlaylistLoader();
        if (null != loader) {
            try {
                // Taken before the load, so the age is measured from the start of this request
                // rather than after a slow read.
                long time = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = time - loader.timestamp;

                    // Example: with maxAge 86,400,000 (one day) and a timestamp 3,600,000 ms
                    // before time, age is 3,600,000 and the playlist is FRESH. A timestamp later
                    // than time gives a negative age, which counts as STALE unless maxAge is 0 or
                    // less.
                    if ((maxAge <= 0) || ((age >= 0) && (age <= maxAge))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told before onHandleIntent stores the playlist as
                        // current and sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than as a load error; this catch
                // must come before the one for its superclass IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name so receivers can tell which step failed; the filename and
     * playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != filename) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (null != playlist_id) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }

        broadcastManager.sendBroadcast(intent);
    }

    public static String getPrefix() {
        return PREFIX;
    }

    /**
     * Reads the persisted status, so it works from any context without a running service and
     * returns UNKNOWN when nothing has been stored. valueOf would throw for a string that is not
     * an enum name, but saveStatus only writes name() values.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);

        if (null != preferences) {
            if (preferences.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These checks read the persisted status, so they report the last recorded step even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return PlaylistStatus.EXPANDING == getStatus(context);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);

        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Local broadcasts stay inside this app's process.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is running, the loader is left as it is, so destroying the service does not
        // mark the save's loader as cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((null != loader) && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((null != expander) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max age defaults to one day, which is 86,400,000 ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long) 24 * 60 * 60 * 1000);

                if ((null != filename) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a CANCEL that arrives during
                    // the load wins even if a playlist came back. The expander check also catches
                    // an expansion cancelled earlier in this instance.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (null == playlist) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra(EXTRA_STATUS, status.name());
                        errorIntent.putExtra(EXTRA_FILENAME, filename);

                        broadcastManager.sendBroadcast(errorIntent);
                    } else {
                        if (null != playlist) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored as current before the broadcast, so a receiver that calls
                            // getCurrentPlaylist gets the new playlist.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }
                } else {
                    // A null or empty filename skips loading altogether.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                boolean error = false;
                String playlist_id = null;

                Playlist currentPlaylist = getCurrentPlaylist();

                if (null != currentPlaylist) {
                    playlist_id = currentPlaylist.id;

                    // Any resource id missing from the intent defaults to 0.
                    final int filesResource = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResource = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResource = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResource = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty check, so with the flag set shouldSave is
                    // true and savePlaylist then reports ERROR_SAVING.
                    final boolean shouldSave = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A CANCEL received before this point stops the work before any expansion and
                    // returns at once.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (null == currentPlaylist) {
                        error = true;
                    } else {
                        Resources resources = getResources();
                        if (null == resources) {
                            error = true;
                        } else {
                            // Stored in the field before expansion so CANCEL and onDestroy can
                            // cancel it. It takes its id and title from the current playlist, and
                            // the next lines copy the remaining metadata.
                            expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);
                            if (null != expander) {
                                final String[] files = resources.getStringArray(filesResource);
                                final String[] titles = resources.getStringArray(titlesResource);
                                final String[] descriptions = resources.getStringArray(descriptionsResource);
                                final String[] types = resources.getStringArray(typesResource);
                                expander.description = currentPlaylist.description;
                                expander.image = currentPlaylist.image;
                                expander.creator = currentPlaylist.creator;
                                expander.info = currentPlaylist.info;

                                // The four arrays go in the order files, titles, descriptions,
                                // types, and build turns the expanded result into the new
                                // playlist.
                                playlist = expander.expand(files, titles, descriptions, types).build();
                            } else {
                                error = true;
                            }
                        }
                    }

                    // Checked after expand returns, so a cancel during expansion overrides any
                    // result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else {
                        if (error) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlist_id);
                        } else {
                            if (null != playlist) {
                                // Order on success: EXPANDED status, AudioService notified,
                                // playlist made current, broadcast sent. The optional save runs
                                // last and moves the status on to SAVING and then SAVED or
                                // ERROR_SAVING.
                                setStatus(PlaylistStatus.EXPANDED);
                                AudioService.onPlaylistExpanded(playlist);

                                if (null != playlist) {
                                    Intent broadcast = new Intent();
                                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                    setCurrentPlaylist(playlist);
                                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                    broadcastManager.sendBroadcast(broadcast);
                                }

                                if (shouldSave) {
                                    savePlaylist(playlist, filename);
                                }
                            } else {
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                broadcastError(null, playlist_id);
                            }
                        }
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // If the current playlist is null, savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();

            // Runs on the main thread as the intent arrives, ahead of any queued work, so a load
            // or expansion already running on the worker thread sees the flag and the cancelled
            // states.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (null != expander) {
                    expander.cancel();
                }

                // IntentService's onDestroy quits the worker looper, so intents still waiting in
                // the queue are dropped.
                stopSelf();
            }
        }

        // super queues every intent, CANCEL included, for onHandleIntent, where CANCEL does
        // nothing further.
        return super.onStartCommand(intent, flags, startId);
    }
}
