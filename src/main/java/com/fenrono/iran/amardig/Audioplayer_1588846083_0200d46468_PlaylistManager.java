/*
 * Runs playlist jobs (load from a file, expand with entries from string-array resources, save to a
 * file) one at a time on the IntentService worker thread, keeping the loaded playlist in a static
 * field that outlives each service instance. Each job writes its progress and outcome as a
 * PlaylistStatus into SharedPreferences, so the static query methods can report it from any
 * context, and announces results through LocalBroadcastManager. A CANCEL intent is intercepted in
 * onStartCommand on the main thread, where it flags the running loader or expander, because queued
 * intents would otherwise wait behind the current job. EXPAND and SAVE work on whatever playlist
 * the last LOAD or setPlaylist left behind.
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

public class Audioplayer_1588846083_0200d46468_PlaylistManager extends IntentService {
    private LocalBroadcastManager broadcastManager;
    /**
     * The status, loader, cancelled and expander fields are volatile because onStartCommand writes
     * them on the main thread while onHandleIntent reads them on the worker thread. The status
     * field also feeds the STATUS extra of error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so a playlist loaded by one service instance is still there for a later EXPAND or
     * SAVE after the service has been destroyed, as long as the process lives.
     */
    private static Playlist loadedPlaylist;

    public Audioplayer_1588846083_0200d46468_PlaylistManager() {
        super("Audioplayer_1588846083_0200d46468_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String playlistFile) {
        Intent intent = new Intent("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.action.LOAD", null, context, Audioplayer_1588846083_0200d46468_PlaylistManager.class);
        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", playlistFile);
        // A max age of 0 turns off the staleness check in loadPlaylist, which only applies when
        // maxAge is above zero, so intents built here always accept the file whatever its
        // timestamp.
        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    /**
     * Returns the parsed playlist, or null on cancel, loader failure, staleness or an I/O error.
     * It persists FRESH, STALE, NOT_FOUND or ERROR_LOADING, but leaves the status untouched on
     * cancel or failure, so the caller still sees LOADING. On success it hands the playlist to
     * AudioService before returning.
     */
    private Playlist loadPlaylist(String playlistFile, long maxAge) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            long lastmod;
            try {
                // The current time is taken first and the loader's timestamp subtracted after
                // loading, giving the file's age in milliseconds. For example, with maxAge
                // 86400000 and a timestamp two days old, the age is 172800000, above maxAge, so
                // the result is STALE.
                lastmod = System.currentTimeMillis();
                this.loader.load(this, playlistFile);
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    return null;
                } else {
                    lastmod -= this.loader.timestamp;
                    if (maxAge > 0) {
                        // A negative age means the timestamp is later than the clock, which is
                        // treated as stale as well.
                        if (lastmod < 0 || lastmod > maxAge) {
                            // too old
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                    }
                    playlist = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                status = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                status = PlaylistStatus.ERROR_LOADING;
            }
            // Both catch branches only set the field, so this single call persists whichever error
            // status was chosen.
            setStatus(status);
        }
        return playlist;
    }

    /**
     * Reads the last status any instance persisted, or UNKNOWN when none has been written yet. The
     * value outlives the service, so a finished job still reports its final status, such as SAVED
     * or ERROR_LOADING.
     */
    static PlaylistStatus getStatus(ContextWrapper appContext) {
        PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = appContext.getSharedPreferences("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                retStatus = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return retStatus;
    }

    /**
     * Shared prefix of the action and broadcast names used by this service, so receivers can build
     * or match them.
     */
    public static String getActionPrefix() {
        return "com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.";
    }

    static void setPlaylist(Playlist data) {
        loadedPlaylist = data;
    }

    /**
     * Null data, a null filename or an empty filename end as ERROR_SAVING without touching the
     * loader. Otherwise the loader field is replaced by one wrapping the data, which onDestroy
     * spares while the status is SAVING. Success persists SAVED and sends PLAYLIST_SAVED, then
     * returns early so the error broadcast at the end is skipped.
     */
    private void savePlaylist(Playlist data, String filename) {
        if ((data == null) || (filename == null) || ("".equals(filename))) {
            status = PlaylistStatus.ERROR_SAVING;
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(data);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                status = PlaylistStatus.SAVED;
                setStatus(status);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                status = PlaylistStatus.ERROR_SAVING;
                e.printStackTrace();
            }
        }
        setStatus(status);
        broadcastError(filename, null);
    }

    /**
     * Every status change that other components should see goes through here so the in-memory
     * field and the stored copy match. Assigning the field alone, as some branches do, is not
     * visible to getStatus until this is called.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences sp = getSharedPreferences("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString(key, newStatus.name());
                // commit writes synchronously, so a getStatus call made right after sees the new
                // value.
                ed.commit();
            }
        }
    }

    /**
     * Takes the STATUS extra from the current field, so callers set the failure status before
     * calling this. The filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getPlaylist() {
        return loadedPlaylist;
    }

    static boolean isExpanding(ContextWrapper appContext) {
        return getStatus(appContext) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper appContext) {
        PlaylistStatus pls = getStatus(appContext);
        return ((pls == PlaylistStatus.LOADING) || (pls == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper appContext) {
        PlaylistStatus pls = getStatus(appContext);
        return ((pls == PlaylistStatus.SAVING) || (pls == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A loader that is still running or pending is marked cancelled unless a save is in progress,
     * so destroying the service does not cut off a half-written file. A running or pending
     * expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Intent sendIntent;
            if ("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the filename is checked, so isLoadingOrExpanding
                // reports true from the moment the job starts.
                status = PlaylistStatus.LOADING;
                this.setStatus(status);
                String filename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
                // 86400000 ms is one day and applies only when the intent carries no max-age
                // extra. Intents from createLoadIntent always carry 0.
                long maxAge = intent.getLongExtra("com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename == null) || ("".equals(filename))) {
                    status = PlaylistStatus.ERROR_LOADING;
                    this.setStatus(status);
                    broadcastError(filename, null);
                    return;
                }
                Playlist loaded = loadPlaylist(filename, maxAge);
                // Cancellation wins over the load result. The flag may come from the CANCEL intent
                // or from the loader or expander being marked cancelled, and any of these turns
                // the outcome into CANCELLED_LOADING.
                if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                    status = PlaylistStatus.CANCELLED_LOADING;
                    this.setStatus(status);
                    broadcastError(filename, null);
                } else if (loaded == null) {
                    // A null result that was not cancelled is reported as PLAYLIST_NOT_LOADED. Its
                    // STATUS extra carries whatever loadPlaylist left, for example STALE or
                    // NOT_FOUND, or LOADING if the loader failed.
                    sendIntent = new Intent();
                    sendIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    sendIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.STATUS", status.name());
                    sendIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
                    broadcastManager.sendBroadcast(sendIntent);
                } else {
                    sendIntent = new Intent();
                    sendIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced only on a successful load, so a failed or
                    // cancelled load keeps the previous one available for EXPAND and SAVE.
                    loadedPlaylist = loaded;
                    sendIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME", filename);
                    sendIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", loaded.id);
                    broadcastManager.sendBroadcast(sendIntent);
                }
            } else if ("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.action.EXPAND".equals(action)) {
                status = PlaylistStatus.EXPANDING;
                setStatus(status);
                Playlist playlistSource = loadedPlaylist;
                String playlistId = null;
                Playlist modifiedPlaylist;
                if (playlistSource != null) {
                    playlistId = playlistSource.id;
                    // Resource ids default to 0 when the extra is missing and are passed to
                    // getStringArray unchanged.
                    int filesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME");
                    boolean saveOnExpansion = false;
                    // The save extra is honoured only when the filename differs from the empty
                    // string. A missing filename still passes this test and is rejected later by
                    // savePlaylist as ERROR_SAVING.
                    if ((!"".equals(filename)) && (intent.getBooleanExtra("com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
                        saveOnExpansion = true;
                    }
                    // A CANCEL received before this point stops the job before any resources are
                    // read.
                    if (cancelled) {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistSource.id);
                        modifiedPlaylist = null;
                        return;
                    } else if (playlistSource != null) {
                        Resources appResources = getResources();
                        if (appResources != null) {
                            expander = new Playlist.PlaylistExpander(playlistSource.id, playlistSource.title);
                            if (expander != null) {
                                String[] fileNames = appResources.getStringArray(filesResId);
                                String[] titles = appResources.getStringArray(titlesResId);
                                String[] descriptions = appResources.getStringArray(descriptionsResId);
                                String[] trackTypes = appResources.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander currentExpander = expander;
                                // Playback state is copied from the source so the expanded
                                // playlist keeps the current track, position, shuffle mode and
                                // repeat mode.
                                currentExpander.currentIndex = playlistSource.currentIndex;
                                currentExpander.shuffleMode = playlistSource.shuffleMode;
                                currentExpander.currentPosition = playlistSource.currentPosition;
                                currentExpander.repeatMode = playlistSource.repeatMode;
                                modifiedPlaylist = currentExpander.expand(fileNames, titles, descriptions, trackTypes).build();
                            } else {
                                modifiedPlaylist = null;
                            }
                        } else {
                            modifiedPlaylist = null;
                        }
                    } else {
                        modifiedPlaylist = null;
                    }
                    // The expander may be cancelled from onStartCommand while expand runs. That is
                    // checked before the result is used, so a cancelled expansion never replaces
                    // the loaded playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        status = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistId);
                        return;
                    } else if (modifiedPlaylist != null) {
                        status = PlaylistStatus.EXPANDED;
                        setStatus(status);
                        // AudioService is notified before the static field is swapped and the
                        // broadcast sent. On the optional save that follows, savePlaylist persists
                        // SAVING and then the save outcome on top of EXPANDED.
                        AudioService.onPlaylistExpanded(modifiedPlaylist);
                        sendIntent = new Intent();
                        sendIntent.setAction("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadedPlaylist = modifiedPlaylist;
                        sendIntent.putExtra("com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID", modifiedPlaylist.id);
                        broadcastManager.sendBroadcast(sendIntent);
                        if (saveOnExpansion) {
                            savePlaylist(modifiedPlaylist, filename);
                            return;
                        }
                        return;
                    } else {
                        status = PlaylistStatus.ERROR_EXPANDING;
                        setStatus(status);
                        broadcastError(null, playlistId);
                        return;
                    }
                }
                // Reached only when no playlist has been loaded, so the error broadcast carries
                // neither a filename nor a playlist id.
                status = PlaylistStatus.ERROR_EXPANDING;
                setStatus(status);
                broadcastError(null, null);
            } else if ("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.action.SAVE".equals(action)) {
                status = PlaylistStatus.SAVING;
                setStatus(status);
                // Saves the current static playlist. With nothing loaded, savePlaylist ends as
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, intent.getStringExtra("com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME"));
            } else if ("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.action.CANCEL".equals(action)) {
                // done below in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL reaches the loader and
     * expander of the job now running instead of waiting its turn. Once set, the cancelled flag
     * stays true for the rest of this instance. The CANCEL intent is still passed to super and
     * later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.fenrono.iran.amardig.Audioplayer_1588846083_0200d46468.PlaylistManager.action.CANCEL".equals(action)) {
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
}
