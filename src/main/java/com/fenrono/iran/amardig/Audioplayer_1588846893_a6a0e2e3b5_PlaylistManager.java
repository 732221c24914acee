/*
 * Runs playlist work on a background IntentService worker: loading a playlist from a file with an
 * age check, expanding the current playlist from four string-array resources, and saving it back
 * to a file. Each step records its PlaylistStatus both in a field and in private
 * SharedPreferences, so the static isLoading, isExpanding and isSaving queries can read progress
 * from any component without a service instance. Results go out as local broadcasts carrying the
 * file name, playlist id or status. The static currentPlaylist is shared state: load and expand
 * replace it, while expand and save read it, so an expand needs an earlier load or
 * setCurrentPlaylist. Cancel requests are caught in onStartCommand on the main thread, which flags
 * the running loader or expander instead of waiting in the intent queue.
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

public class Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager extends IntentService{
    public static final String EXTRA_FILENAME = "com.fenrono.iran.amardig.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.fenrono.iran.amardig.PlaylistManager.extra.STATUS";
    /**
     * Every ACTION_ constant starts with the string returned by getActionPrefix, whereas the
     * EXTRA_ keys use a shorter prefix without the numbered segment.
     */
    public static final String ACTION_LOAD = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.action.CANCEL";

    public static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_ERROR = "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.fenrono.iran.amardig.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.fenrono.iran.amardig.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.fenrono.iran.amardig.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** The playlist not seen as stale if younger than this age.*/
    public static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L; /* 24 hours */

    /**
     * Static, so it outlives each service instance for as long as the process lives, and callers
     * reach it through getCurrentPlaylist after a loaded or expanded broadcast.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status set; broadcastError and the not-loaded broadcast read it,
     * so setStatus must run before they do.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread, hence volatile;
     * it is only ever set to true, and a new service instance starts with false.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields so onStartCommand and onDestroy can reach whichever loader or expander is
     * currently running.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager() {
        super("Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept the saved playlist however old its timestamp is.
     */
    static Intent createLoadIntent(Context c, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, c, Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Reads the persisted value rather than the field, because callers may be in components that
     * hold no reference to the service. It returns UNKNOWN when nothing has been written yet, and
     * Enum.valueOf throws IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(ContextWrapper c){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences("com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager", Context.MODE_PRIVATE);
        if (null != prefs && prefs.contains("STATUS")){
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so one expand makes both
     * queries true.
     */
    static boolean isLoading(ContextWrapper c){
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper c){
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Returns the playlist only when it loaded and is fresh enough; stale, missing or unreadable
     * files give null with the matching status. A loader that ends cancelled or failed without
     * throwing also gives null but leaves the status as the caller set it, LOADING in
     * onHandleIntent.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (null == loader) {
            return null;
        }
        
        Playlist playlist = null;

        try{
            // The clock is read before loading, and age is measured against the loader's
            // timestamp. For example, with the 86400000 default, a timestamp one hour old gives
            // age 3600000, which is FRESH, while one 25 hours old is STALE.
            long timeMillis = System.currentTimeMillis();
            loader.load(this, fileName);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long age = timeMillis - loader.timestamp;
                // A negative age, meaning a timestamp later than now, counts as stale unless
                // maxAgeMillis is 0 or less.
                if (maxAgeMillis <= 0L|| (age >= 0L && age <= maxAgeMillis)) {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent sends the loaded broadcast.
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

        return playlist;
    }

    /**
     * Saves the playlist to file.
     * @param playlist The playlist that will be saved
     * @param fileName the file name that is used for saving.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // Starts as true, so a null playlist, a null or empty file name and an IOException all end
        // in ERROR_SAVING with an error broadcast.
        boolean error = true;
        if (null != playlist && null != fileName && !"".equals(fileName)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (null == loader){
                return;
            }
            
            try {
                loader.save(this, fileName);
                // SAVED is stored before the broadcast, so a receiver calling isSaving already
                // sees the finished state.
                setStatus(PlaylistStatus.SAVED);
                error = false;
                broadcastPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * editor.commit writes synchronously, so a readStatus call that follows sees the new value; it
     * blocks the worker thread rather than the main thread.
     */
    private void setStatus(PlaylistStatus s){
        status = s;
        saveStatus("STATUS", s);
    }
    
    private void saveStatus(String key, PlaylistStatus value){
        SharedPreferences prefs = getSharedPreferences("com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager", MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, value.name());
                editor.commit(); // blocking save
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only inside this app's process; broadcastManager is set in
     * onCreate, so this must not run before it.
     */
    private void broadcastPlaylistSaved(String fileName){
        // appwide broadcast
        Intent broadcastSaved = new Intent();
        broadcastSaved.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
        broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastSaved.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(broadcastSaved);
    }

    /**
     * EXTRA_STATUS carries the status field as it stands at the call, so callers set the specific
     * error status first.
     */
    private void broadcastError(String fileName, String expandedPlaylistId){
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (null != fileName) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (null != expandedPlaylistId) {
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Matches the start of every ACTION_ and broadcast action constant above.
     */
    public static String getActionPrefix() {
        return "com.fenrono.iran.amardig.Audioplayer_1588846893_a6a0e2e3b5.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader holds the playlist being written, so it is not flagged
        // cancelled; an expander that is pending or running is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (null != loader && (loader.isPending() || loader.isRunning())) {
                // loading canceled
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            // expansion canceled
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one queued intent at a time, so load,
        // expand and save never overlap within one instance.
        if (null != intent) {
            
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file name is checked, so an empty name goes LOADING
                // and then ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                // load the playlist
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (null != fileName && !"".equals(fileName)) {
                    Playlist loadedList = loadPlaylist(fileName, maxAgeMs);
                    // Checked after loading returns, so a cancel that arrives after the file was
                    // read still wins over a non-null result. The expander check also covers an
                    // expander left from an earlier expand in this instance.
                    if (cancelled
                        || (null != loader && loader.isCancelled()) // loading aborted
                        || (null != expander && expander.isCancelled())) { // expansion aborted
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (null != loadedList) {
                        // Hand back the playlist
                        if (null != loadedList) {
                            // appwide broadcast
                            Intent broadcastLoaded = new Intent();
                            broadcastLoaded.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                            broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Publishing through the static field lets a following ACTION_EXPAND
                            // work on this playlist, and receivers match it by EXTRA_PLAYLIST_ID.
                            currentPlaylist = loadedList; // store temporarily
                            broadcastLoaded.putExtra(EXTRA_FILENAME, fileName);
                            broadcastLoaded.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastLoaded);
                        }
                    } else { // return of loaded playlist -> null means error, stale or not found
                        // appwide broadcast
                        Intent broadcastNotLoaded = new Intent();
                        broadcastNotLoaded.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the
                        // loader failed without throwing.
                        broadcastNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        broadcastNotLoaded.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.sendBroadcast(broadcastNotLoaded);
                    }
                } else { // filename not specified / empty
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if (ACTION_EXPAND.equals(action)){
                // EXPANDING is stored before the null check, so a missing playlist goes EXPANDING
                // and then ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist originalPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                
                if (originalPlaylist != null) {
                    playlistId = originalPlaylist.id;
                    // All four extras must name string-array resources; 0 is never a valid
                    // resource id, so Resources.getStringArray would throw
                    // Resources.NotFoundException.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty name turns saving off, but a null name still passes here;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that came in before work started ends the request early, using the
                    // original playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else {
                        if (null != originalPlaylist) {
                            // call expansion here
                            Resources res = getResources();
                            if (null != res) {																				
                                // only expand if we got resources
                                expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                                if (null != expander) {
                                    String[] filesArr = res.getStringArray(filesResourceId);
                                    String[] titlesArr = res.getStringArray(titlesResourceId);
                                    String[] descriptionsArr = res.getStringArray(descriptionsResourceId);
                                    String[] trackTypesArr  = res.getStringArray(trackTypesResourceId);
                                    // The expander receives the original playlist's metadata so
                                    // the built playlist keeps it.
                                    expander.description = originalPlaylist.description;
                                    expander.coverImage = originalPlaylist.coverImage;
                                    expander.author = originalPlaylist.author;
                                    expander.category = originalPlaylist.category;
                                    expandedPlaylist = expander.expand(filesArr, titlesArr, descriptionsArr, trackTypesArr).build();
                                }
                            }
                            
                        }
                    }
                    // end if not cancelled

                    if (null != expander && expander.isCancelled()) {
                        // Checked before the result, so an expander cancelled mid-way reports
                        // CANCELLED_EXPANDING even if it returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId); // error - expansion canceled
                    } else if (null != expandedPlaylist){
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before currentPlaylist is
                        // replaced and the broadcast goes out.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        // we got a playlist to hand back
                        if (null != expandedPlaylist) {
                            // appwide broadcast
                            Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastExpanded.putExtra(EXTRA_PLAYLIST_ID, currentPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastExpanded);
                        }
                        // Saving follows the expanded broadcast, so status moves EXPANDED, SAVING,
                        // then SAVED or ERROR_SAVING, and a second broadcast follows.
                        if (saveAfterExpanding){
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId); // error - expansion failed
                    }
                } else {
                    // With no current playlist there is nothing to expand, and the error broadcast
                    // has neither file name nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null); // error - original playlist null
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment; savePlaylist sets SAVING
                // again before writing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // NOP
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy. The loader and expander are flagged directly, then stopSelf asks
        // for the service to stop, which leads to onDestroy. The CANCEL intent is still passed on
        // and does nothing in onHandleIntent.
        if (null != intent) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (null != loader) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (null != expander) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // at this point, handling of intent is delegated to onHandleIntent

        return super.onStartCommand(intent, flags, startId);
    }
}
