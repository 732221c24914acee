/*
 * Runs playlist load, expand and save jobs on the background worker thread of an Android
 * IntentService, one queued intent at a time, and reports each outcome to the rest of the app
 * through local broadcasts. Each step records a PlaylistStatus both in an instance field and in
 * private SharedPreferences, so other components can poll the state through the static getters
 * even when no service instance exists. A successfully loaded or expanded playlist is kept in a
 * static field that later EXPAND and SAVE intents read. CANCEL intents are handled on the main
 * thread in onStartCommand, which flags the running loader and expander while the worker is still
 * busy with them.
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

public class Audioplayer_1588846272_f861bf40ab_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL intent, on the main thread, and read on the worker thread; nothing here
     * resets it, so every later LOAD or EXPAND handled by this same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it is shared by all instances of the service and outlives each one; EXPAND and
     * SAVE read their input from here rather than from their intent.
     */
    private static Playlist loadedPlaylist;

    /**
     * Replaced by each load or save, so onDestroy and CANCEL act only on the most recent loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the persisted status; broadcastError and the not-loaded broadcast read this field,
     * so it must be set before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1588846272_f861bf40ab_PlaylistManager() {
        super("Audioplayer_1588846272_f861bf40ab_PlaylistManager");
    }

    /**
     * Builds a LOAD intent for this service; the max-age extra of 0 disables the staleness check
     * in loadPlaylist, unlike an intent without the extra, which gets the one-day default.
     */
    static Intent createLoadIntent(Context context, String playlistFilename) {
        Intent intent = new Intent("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1588846272_f861bf40ab_PlaylistManager.class);

        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    public static String getPrefix() {
        return "com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist value) {
        loadedPlaylist = value;
    }

    /**
     * Reads the status last persisted by saveStatus, or UNKNOWN if none has been stored; valueOf
     * only ever sees names written by newStatus.name(), so each stored value maps back to a
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                "com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each of these helpers re-reads preferences, so a status change committed on the worker
     * thread is visible on the next call.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the loaded playlist only when the file was read, the loader was neither cancelled
     * nor failed, and the file is fresh enough; in every other case it returns null and leaves the
     * reason in status.
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        this.loader = new Playlist.PlaylistLoader();

        Playlist result = null;

        if (this.loader != null) {
            try {
                // The time is taken before the load starts, so the age is measured against the
                // start of the load and not its end.
                long now = System.currentTimeMillis();
                this.loader.load(this, playlistFilename);

                // A cancelled or failed load sets no status here, so the status stays LOADING as
                // set by the caller, and null is returned.
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                } else {
                    long age = now - this.loader.timestamp;

                    // A timestamp in the future (negative age) also counts as stale; for example,
                    // with maxAgeMillis 86400000 and a timestamp two days old, the age is
                    // 172800000, which exceeds the limit, so the result is STALE and null.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = this.loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must precede the IOException one, since FileNotFoundException is a
                // subclass and would otherwise be swallowed as a general load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Writes the playlist to the named file and reports SAVED or ERROR_SAVING by status and
     * broadcast; a null playlist or a null or empty name fails at once without touching the
     * loader.
     */
    private void savePlaylist(Playlist thisPlaylist, String playlistFilename) {
        if (thisPlaylist == null || playlistFilename == null || "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
            return;
        }

        // Setting SAVING before the save makes onDestroy leave this loader uncancelled, so a save
        // already under way is not flagged while it runs.
        setStatus(PlaylistStatus.SAVING);

        // The new loader wraps the playlist to be written and replaces any loader left over from
        // an earlier load.
        this.loader = new Playlist.PlaylistLoader(thisPlaylist);

        if (this.loader == null) {
            return;
        }

        try {
            this.loader.save(this, playlistFilename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(playlistFilename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFilename, null);
        }
    }

    /**
     * Sends the ERROR broadcast; the filename and playlist id extras are included only when
     * non-null, so receivers must allow for either to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Keeps the volatile field and the persisted copy in step; commit writes synchronously, so
     * getStatus callers see the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        this.status = newStatus;
        saveStatus("STATUS", newStatus);
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences prefs = getSharedPreferences(
                "com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Null until a load or expand succeeds or setLoadedPlaylist stores a value.
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses this manager, so it has to be set here before any intent is
        // handled.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Loader cancellation is skipped while a save is in progress; the expander below is
        // cancelled whatever the status is.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dispatches on the intent action on the worker thread; an intent with an unknown action or a
     * CANCEL action does nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist currentPlaylist;

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the filename is checked, so even a rejected request
                // moves the status through LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
                // defaults to one day
                final long maxAgeMillis = intent.getLongExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                if (playlistFilename == null || "".equals(playlistFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                    return;
                }
                // The max age comes from the caller's intent; createLoadIntent passes 0, which
                // turns the staleness check off.
                currentPlaylist = loadPlaylist(playlistFilename, maxAgeMillis);

                // A cancel can arrive while the load runs, so the flag and both workers are
                // checked after loading; an expander left over from an earlier EXPAND in this
                // instance counts as well.
                if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) &&
                        (this.expander == null || !this.expander.isCancelled())) {
                    if (currentPlaylist != null) {
                        if (currentPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only when the load succeeded and was
                            // not cancelled.
                            loadedPlaylist = currentPlaylist;
                            loadedIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
                            loadedIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", currentPlaylist.id);
                            this.broadcastManager.sendBroadcast(loadedIntent);
                        }
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra tells receivers why nothing was loaded: STALE,
                        // NOT_FOUND, ERROR_LOADING, or LOADING if the loader failed or was
                        // cancelled.
                        notLoadedIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", playlistFilename);
                        this.broadcastManager.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if ("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever playlist was last stored in the static field, not on
                // a playlist named in the intent.
                currentPlaylist = loadedPlaylist;
                String originalPlaylistId = null;
                Playlist expandedPlaylist = null;

                if (currentPlaylist != null) {
                    originalPlaylistId = currentPlaylist.id;

                    // Each resource id defaults to 0 when its extra is missing; all four are
                    // passed to getStringArray, so callers are expected to supply all of them.
                    final int filesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    final String playlistFilename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
                    // A missing filename still passes this check because !"".equals(null) is true;
                    // savePlaylist then rejects the null name and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(playlistFilename) &&
                            intent.getBooleanExtra("com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                    false);

                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The new expander is built from the current playlist's id and title,
                            // and the fields set below copy its remaining metadata so the expanded
                            // playlist keeps them.
                            this.expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.title);

                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                this.expander.description = currentPlaylist.description;
                                this.expander.category = currentPlaylist.category;
                                this.expander.author = currentPlaylist.author;
                                this.expander.coverImage = currentPlaylist.coverImage;

                                expandedPlaylist = this.expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that arrived during expansion takes priority over any result, so a
                    // built playlist is dropped and not stored.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the loaded one, so a later SAVE
                                // writes the expanded version.
                                loadedPlaylist = expandedPlaylist;
                                expandedIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID",
                                        expandedPlaylist.id);
                                this.broadcastManager.sendBroadcast(expandedIntent);
                            }

                            // When saving follows, the status moves on from EXPANDED to SAVING and
                            // then to SAVED or ERROR_SAVING, so a final read of the status no
                            // longer shows EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, playlistFilename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, originalPlaylistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist; when the playlist or the name
                // is missing it becomes ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                currentPlaylist = loadedPlaylist;
                final String playlistFilename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, playlistFilename);
            } else if ("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so a CANCEL takes effect while the worker is
     * still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.fenrono.iran.amardig.Audioplayer_1588846272_f861bf40ab.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // The flag makes the worker report the current LOAD or EXPAND as cancelled once
                // the step under way returns.
                this.cancelled = true;

                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy cancelling any loader or
                // expander still pending or running.
                stopSelf();
            }
        }
        // Each intent, CANCEL included, is still handed to the superclass, which queues it for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
