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
 * An {@link IntentService} that loads, expands and saves playlists on a
 * separate handler thread and broadcasts the results locally.
 */
public class Audioplayer_1588846816_6fd2d7a027_PlaylistManager extends IntentService {

    // An action to load a playlist (params are FILENAME and MAX_AGE_MILLISECS).
    private static final String ACTION_LOAD = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.action.LOAD";
    // An action to expand (i.e. fill out) the current playlist (params are the *_RES_ID extras, FILENAME and SAVE_AFTER_EXPANDING).
    private static final String ACTION_EXPAND = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.action.EXPAND";
    // An action to save the current playlist (param is FILENAME).
    private static final String ACTION_SAVE = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.action.SAVE";
    // An action to cancel any current activity/operation.
    private static final String ACTION_CANCEL = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.action.CANCEL";

    // Extra parameter: filename.
    private static final String EXTRA_FILENAME = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME";
    // Extra parameter: maximum age of a saved file (in milliseconds) after which it is deemed out-of-date (i.e. stale).
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";
    // Extra parameter: the resource-id of the array of files to expand into a new playlist.
    private static final String EXTRA_FILES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID";
    // Extra parameter: the resource-id of the array of track-titles.
    private static final String EXTRA_TITLES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID";
    // Extra parameter: the resource-id of the array of track-descriptions.
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    // Extra parameter: the resource-id of the array of track-types.
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    // Extra parameter: whether or not to save the expanded playlist under FILENAME.
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcast intent: signals that a playlist was loaded.
    private static final String BROADCAST_PLAYLIST_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.broadcast.PLAYLIST_LOADED";
    // Broadcast intent: signals that a playlist was expanded.
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    // Broadcast intent: signals that a playlist was saved.
    private static final String BROADCAST_PLAYLIST_SAVED = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // Broadcast intent: signals that a playlist was NOT successfully loaded.
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    // Broadcast intent: signals an error from an ongoing background operation.
    private static final String BROADCAST_ERROR = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.broadcast.ERROR";

    // Intent extra parameter: playlist Id.
    private static final String EXTRA_PLAYLIST_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";
    // Intent extra parameter: status of the playlist operation (a PlaylistStatus name).
    private static final String EXTRA_STATUS = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS";
    // This is passed as the MAX_AGE param if no max-age-millisecs parameter was passed.
    private static final long MAX_AGE_MILLISECONDS_DEFAULT_VALUE =
            24 * 60 * 60 * 1000;    // ...24 hours

    // Preference location name of this class.
    private static final String LOCATION_NAME = "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager";
    // Preference name for the playlist status.
    private static final String PREF_STATUS = "STATUS";


    // Object used to load or save a playlist (and to cancel loading if running).
    private volatile Playlist.PlaylistLoader loader;
    // Object used to cancel the playlist expansion (if running).
    private volatile Playlist.PlaylistExpander expander;
    // Flag to cancel any long-running tasks.
    private volatile boolean cancelled;
    // Status of the playlist-creation process.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Broadcaster used to report status updates (e.g. when loading is done).
    private android.support.v4.content.LocalBroadcastManager broadcaster;


    /**
     * Creates the {@link IntentService} with the name of this class.
     */
    public Audioplayer_1588846816_6fd2d7a027_PlaylistManager() {
        // This name is given to the IntentService worker thread.
        super("Audioplayer_1588846816_6fd2d7a027_PlaylistManager");
    }


    /**
     * The currently loaded (or expanded) playlist.
     */
    private static Playlist currentPlaylist;


    /**
     * Creates an intent that loads the specified playlist regardless of its age.
     *
     * @param context          the context used to address this service.
     * @param playlistFilename the name of the playlist file to load.
     * @return the intent to start this service with.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1588846816_6fd2d7a027_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so this intent loads the
        // file however old it is. If the extra is left out, the 24-hour default applies instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    /**
     * Returns the prefix used for the names of this class's actions, broadcasts and preferences.
     *
     * @return the name prefix of this class.
     */
    public static String getNamePrefix() {
        // The EXTRA_ keys use a different prefix, so they cannot be formed from this value.
        return "com.fenrono.iran.amardig.Audioplayer_1588846816_6fd2d7a027.PlaylistManager.";
    }


    /**
     * Sets the current playlist.
     *
     * @param playlist the new current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // The field is static, so the playlist outlives this service instance between intents.
        Audioplayer_1588846816_6fd2d7a027_PlaylistManager.currentPlaylist = playlist;
    }


    /**
     * Returns the currently loaded, expanded playlist.
     *
     * @return the currently loaded, expanded playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Handles the LOAD, EXPAND and SAVE actions on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String playlistFilename;

            // Should we load an existing playlist?
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to 24 hours, while an explicit 0 loads regardless of
                // age.
                final long maxLoadPlaylistAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECONDS_DEFAULT_VALUE);
                // Always reject loading playlist filenames of null or empty string.
                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename may be null here, in which case the broadcast carries no
                    // FILENAME extra.
                    broadcastError(playlistFilename, null);
                } else {
                    final Playlist playlist = loadPlaylist(playlistFilename, maxLoadPlaylistAgeMillisecs);
                    // CANCEL is handled in onStartCommand on the main thread while this runs on
                    // the worker thread. So cancellation is checked only after loadPlaylist
                    // returns, through the volatile fields. A cancellation outranks a playlist
                    // that did load.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist != null) {
                        // Playlist loaded!
                        if (playlist != null) {
                            // Broadcast that the playlist was loaded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            // LocalBroadcastManager delivers only within this app's process.
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here the status is STALE, NOT_FOUND, ERROR_LOADING or LOADING, whichever
                        // loadPlaylist left behind.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } // Otherwise, should we expand (i.e. fill-out) the existing playlist?
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Work on the playlist that is current at this point.
                final Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand != null) {
                    // Get the ID of the current play list.
                    String playlistId = playlistToExpand.id;
                    Playlist playlist = null;
                    // All four ids must be supplied. getStringArray with the default id 0 throws
                    // Resources.NotFoundException, and nothing here catches it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING. Only an empty filename turns saving off quietly.
                    boolean saveAfterExpanding =
                            !"".equals(playlistFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // The shown code never clears this flag, so after a CANCEL every later EXPAND
                    // on this service instance ends here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // Returning here skips the cancelled/expanded/error handling below.
                        broadcastError(null, playlistToExpand.id);
                        return;
                    } else if (playlistToExpand != null) {
                        // Get the resources of this application.
                        Resources resources = getResources();
                        if (resources != null) {
                            // Only proceed to expand the playlist if we still have resources.
                            expander = new Playlist.PlaylistExpander(playlistToExpand.id, playlistToExpand.title);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Setup the expander...
                                expander.creator = playlistToExpand.creator;
                                expander.info = playlistToExpand.info;
                                expander.annotation = playlistToExpand.annotation;
                                expander.image = playlistToExpand.image;
                                // Expand the playlist!
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before success, so a playlist built by a cancelled
                    // expander is discarded rather than made current.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before currentPlaylist is replaced and before the
                        // broadcast goes out.
                        AudioService.onPlaylistExpanded(playlist);

                        // The expanded playlist is the new, current playlist.
                        if (playlist != null) {
                            // Broadcast that the playlist was expanded.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                        // Now, should we save the expanded playlist?
                        if (saveAfterExpanding) savePlaylist(playlist, playlistFilename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } // Otherwise, should we save the current playlist?
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The playlist current at the moment this intent is handled is saved. If there is
                // none, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, playlistFilename);
            } // Otherwise, should we cancel? (Cancelling is handled in onStartCommand.)
            else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }


    /**
     * Loads a new instance of the play list.
     *
     * @param playlistFilename     the path to the playlist.
     * @param maxAgeInMilliSeconds the maximum age (in milliseconds) of the saved playlist. If set to 0, it always loads.
     * @return the loaded playlist, or null if it was not loaded.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeInMilliSeconds) {

        Playlist p = null;

        // Create a new playlist loader.
        loader = new Playlist.PlaylistLoader();

        // Yes, load the playlist
        if (loader != null) {
            try {
                // The time is taken before loading, so the time spent reading the file does not
                // add to the measured age.
                long now = System.currentTimeMillis();

                // Try to load the file
                loader.load(this, playlistFilename);

                // If cancelled or error, do nothing else.
                if (loader.isCancelled() || loader.hasFailed()) return p;

                // Make sure the file is not stale
                long loadAge = now - loader.timestamp;
                // A staleness example: with a max age of 86,400,000 ms (24 h) and a file saved 25
                // h ago, loadAge is 90,000,000, so the status becomes STALE and null is returned.
                // A negative age means the saved timestamp is in the future, and that also counts
                // as stale. A max age of 0 or less skips this check.
                if (maxAgeInMilliSeconds > 0 && (loadAge < 0 || loadAge > maxAgeInMilliSeconds)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    p = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(p);
                }

            } catch (FileNotFoundException fne) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Saves the specified playlist
     *
     * @param playlist         the playlist to save.
     * @param playlistFilename the name of the file to save.
     */
    private void savePlaylist(Playlist playlist, String playlistFilename) {
        // A null playlist or a null or empty filename is reported as an error broadcast rather
        // than thrown.
        if (playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // This replaces the loader field. onDestroy relies on the status being SAVING to avoid
            // cancelling this loader.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) return;
            try {
                loader.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(playlistFilename);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(playlistFilename, null);
            }
        }
    }


    /**
     * Broadcasts a "playlist saved" message.
     *
     * @param playlistFilename the name of the saved playlist file.
     */
    private void broadcastPlaylistSaved(String playlistFilename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, playlistFilename);
        broadcaster.sendBroadcast(intent);
    }


    /**
     * Called when the service is being created.
     */
    @Override
    public void onCreate() {
        // The broadcaster must be set here because every broadcast method uses it without a null
        // check.
        super.onCreate();
        // Create the broadcaster.
        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }


    /**
     * Called when a service is no longer used, the system calls this method to
     * perform final cleanup of any resources.
     */
    @Override
    public void onDestroy() {
        // Cancel a pending or running load (but not a save).
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // If we are currently expanding the current playlist, cancel things.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        // Cleanup...
        super.onDestroy();
    }

    /**
     * Called by the system every time a client explicitly starts the service by
     * calling {@link Context#startService}, providing the arguments it
     * supplied and a unique integer token representing the start request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only check the intent if it wasn't null...
        if (intent != null) {
            // Get the intents action.
            final String action = intent.getAction();
            // Should we cancel the long-running request(s)?
            if (ACTION_CANCEL.equals(action)) {
                // onStartCommand runs on the main thread before the intent is queued. This lets
                // CANCEL take effect at once instead of waiting behind the job now running on the
                // worker thread.
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        // The superclass still queues every intent, CANCEL included; onHandleIntent ignores
        // CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Gets the current status of the most recent playlist-creation process.
     *
     * @param context the {@link ContextWrapper} used to get the status object
     * @return the stored status, or UNKNOWN if none was stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Open the location...
        SharedPreferences location = context.getSharedPreferences(LOCATION_NAME, MODE_PRIVATE);
        if (location != null) {
            // The stored value is an enum constant name. valueOf throws IllegalArgumentException
            // if it no longer matches a PlaylistStatus constant, so renaming a constant breaks
            // stored statuses.
            if (location.contains(PREF_STATUS))
                status = PlaylistStatus.valueOf(location.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Returns whether the stored status is EXPANDING.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the stored status is LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether the stored status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the current status and stores it in the preferences.
     *
     * @param newStatus the new status of the playlist-creation process.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // The status is stored in preferences so that the static is* checks can read it without a
        // service instance. The stored value stays after the service stops, including values such
        // as LOADING.
        putStatusPref(PREF_STATUS, newStatus);
    }


    /**
     * Puts a status string into a specified preference.
     *
     * @param pref the name of the preference.
     * @param ps   the status of the playlist-creation process.
     */
    private void putStatusPref(String pref, PlaylistStatus ps) {
        SharedPreferences location = getSharedPreferences(LOCATION_NAME, MODE_PRIVATE);
        if (location != null) {
            SharedPreferences.Editor editor = location.edit();
            if (editor != null) {
                editor.putString(pref, ps.name());
                // commit writes synchronously. Every setStatus call comes from the worker thread,
                // so the main thread is not blocked.
                editor.commit();
            }
        }
    }


    /**
     * Builds an intent and sends it in order to broadcast an error during a
     * long-running playlist operation.
     *
     * @param playlistFilename the playlist filename (or null).
     * @param playlistId       the Id of the playlist to expand (or null).
     */
    private void broadcastError(String playlistFilename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell errors apart by this status, so setStatus must be called before
        // broadcastError.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (playlistFilename != null)
            intent.putExtra(EXTRA_FILENAME, playlistFilename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }
}
