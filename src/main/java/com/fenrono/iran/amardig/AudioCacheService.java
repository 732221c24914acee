/*
 * A bound and started Android service that keeps one current audio cache map, queues audio URL
 * downloads into it, and saves and loads named cache files through separate loader, saver and
 * updater services. The results of that work come back as local broadcasts. Four inner receivers,
 * registered in onCreate and removed in onDestroy, update item status, track pending URLs and the
 * active download count, and re-announce events under their own AudioCache actions. While
 * downloads run, the service stays in the foreground with a progress notification. When the count
 * falls to zero it leaves the foreground and saves the cache if it changed after the last save. A
 * static registry maps cache file names to maps, and the saving and loading name fields stop the
 * same file from being saved or loaded twice at once.
 */
package com.fenrono.iran.amardig;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance owns the current map, the notification state and all four receivers, and bound
 * clients reach it through the ServiceBinder returned by onBind.
 */
public class AudioCacheService extends Service implements AudioCacheListener {
    public AudioCacheService() {
    }


    /**
     * Set in onCreate and used both for the channel and for replacing the foreground notification
     * on progress.
     */
    private NotificationManager notificationManager;
    /**
     * Built lazily by getNotificationBuilder and reused for every download notification.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Number of downloads counted by startDownloadForeground that have not yet reported a final
     * result. It is clamped at zero on each decrement, and reaching zero ends the foreground
     * state.
     */
    private int activeDownloads;

    /**
     * Size argument given to every AudioCacheMap this service creates; getDefaultCacheSize exposes
     * it.
     */
    private static final int DefaultCacheSize = 1024;
    /**
     * Wall-clock millis from System.currentTimeMillis, stamped when a SAVED result for
     * savingFileName arrives rather than when the save starts. A change stamped between those two
     * moments therefore counts as saved.
     */
    private long lastSaveTime;
    /**
     * Stamped on every item status change and after a load or merge. For example, a change at 1000
     * and a save at 900 leave hasPendingSave true, while a later save at 1200 makes it false.
     */
    private long lastChangeTime;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * The empty string means no named cache has been chosen yet. In that case switchCache adopts
     * the new name and merges the items already held into it.
     */
    private String currentCacheName = "";
    /**
     * Name of the file whose save is in flight, or "" when none is. startSaver ignores a second
     * request for the same name, and the saver receiver drops results for other names.
     */
    private String savingFileName;
    /**
     * Name of the file whose plain load is in flight, or "" when none is. Merge-and-delete loads
     * never set it.
     */
    private String loadingFileName;
    /**
     * When non-empty, a load to start once the current save ends, whether it succeeds, is
     * cancelled or fails.
     */
    private String pendingLoadName = "";
    /**
     * All events, both received and sent, stay inside the process through this local manager.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * When non-null, it gets each status change right after the STATUS_CHANGE broadcast.
     */
    private StatusListener listener;


    /**
     * The counter goes up once per queued download. The same notification id is later reused by
     * the progress handler, so progress updates replace this notification instead of adding a new
     * one.
     */
    private void startDownloadForeground(Notification notification){
        activeDownloads ++;
        startForeground(R.id.audio_download_notification, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh wrapper around this same service instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The "audio_cache" id created here is the
        // one the builder uses. The channel is low importance, has no badge, lights or vibration,
        // and is hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "audio_cache", getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            serviceChannel.setShowBadge(false);
            serviceChannel.enableLights(false);
            serviceChannel.enableVibration(false);
            notificationManager.createNotificationChannel(serviceChannel);
        }

        // The field initializer already made a map, so this keeps any existing map and only
        // replaces a null or the shared EMPTY one.
        if ((currentCache == null) || currentCache == AudioCacheMap.EMPTY)
            currentCache = new AudioCacheMap(DefaultCacheSize, deleteListener);
        // Hooking the status listener here makes every item change stamp lastChangeTime and send a
        // broadcast.
        currentCache.statusListener = statusListener;

        // Each receiver is created and registered only when its field is null, and one filter
        // variable is reused for all four. A broadcast carrying a category matches only if the
        // filter lists that category, and the senders add CATEGORY_DEFAULT.
        IntentFilter filter = null;
        if (downloaderReceiver == null) {
            filter = new IntentFilter("com.fenrono.iran.amardig.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.fenrono.iran.amardig.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.fenrono.iran.amardig.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.fenrono.iran.amardig.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.fenrono.iran.amardig.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null)
                broadcastManager.registerReceiver(downloaderReceiver, filter);
        }

        if (saverReceiver == null) {
            filter = new IntentFilter("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // Cleared when the saver receiver is registered, so no stale name can block
                // startSaver.
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            filter = new IntentFilter("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }

        if (updaterReceiver == null) {
            filter = new IntentFilter("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null)
                broadcastManager.registerReceiver(updaterReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        // Receivers are removed first so that no result broadcast reaches the service while it is
        // being torn down.
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }

        if (updaterReceiver != null) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        // Pending changes go to the saver while currentCache is still set. This must come before
        // currentCache is nulled, or startSaver would return on a null cache.
        saveIfChanged();

        // Listeners are detached from the current map and every registered map, because the static
        // registry outlives this instance and would otherwise keep calling into it.
        if (currentCache != null) {
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        if (cacheMaps != null)
            for (AudioCacheMap cache : cacheMaps.values()) {
                cache.statusListener = null;
                cache.deleteListener = null;
            }
        currentCache = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        // START has no work of its own, because starting the service already runs onCreate and
        // registers the receivers.
        if (action.equals("com.fenrono.iran.amardig.AudioCache.action.START")) {
        } else if (action.equals("com.fenrono.iran.amardig.AudioCache.action.SAVE_CACHE")) {
            // A missing or empty FILENAME falls back to currentCacheName, but only when that name
            // is non-empty. Otherwise the name stays empty and startSaver returns without saving.
            String cacheName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
            if (((cacheName == null) || (cacheName.length() == 0))
                && (currentCacheName != null) && (currentCacheName.length() > 0))
                cacheName = currentCacheName;
            // With ONLY_IF_CHANGED true, the save runs only when a change is newer than the last
            // save. Without the extra, it defaults to false and always saves.
            boolean onlyIfChanged = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasPendingSave())
                saveCache(cacheName);
        } else if (action.equals("com.fenrono.iran.amardig.AudioCache.action.LOAD_CACHE")) {
            // Uses the same fallback to currentCacheName as SAVE_CACHE. loadCache then ignores an
            // empty name.
            String cacheName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
            if (((cacheName == null) || (cacheName.length() == 0))
                    && (currentCacheName != null) && (currentCacheName.length() > 0))
                cacheName = currentCacheName;
            loadCache(cacheName);
        } else if (action.equals("com.fenrono.iran.amardig.AudioCache.action.SET_ITEM")) {

        } else if (action.equals("com.fenrono.iran.amardig.AudioCache.action.DOWNLOAD")) {
            // Missing boolean extras default to false, and a missing autoplay intent is null.
            String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT");
            queueDownload(fromUri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.fenrono.iran.amardig.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
            deleteItem(fromUri);
        }

        // START_NOT_STICKY tells the system not to recreate the service after it is killed just to
        // redeliver commands.
        return START_NOT_STICKY;
    }

    @Override
     public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }

    /**
     * Reports the outcome of a file removal done by the map: a DELETED broadcast on success, or an
     * ERROR broadcast naming the path. Java runs field initializers in text order, and this field
     * is declared above currentCache so that currentCache's initializer receives a non-null
     * listener.
     */
    private AudioCacheMap.FileDeleteListener deleteListener = new AudioCacheMap.FileDeleteListener() {
        @Override
        public void onFileDeleted(String fromUri, String path, boolean deleted) {
            if (deleted)
                broadcastDeleted(fromUri, path);
            else
                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
        }
    };

    /**
     * The map every item getter and setter, every download and every save acts on. It is replaced
     * by setCurrentCache and the merge-and-delete load path.
     */
    private AudioCacheMap currentCache = new AudioCacheMap(DefaultCacheSize, deleteListener);

    /**
     * Every status change stamps lastChangeTime, which makes hasPendingSave true until the next
     * matching SAVED result arrives.
     */
    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.ItemStatus status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(key, status);
        }
    };

    static int getDefaultCacheSize() { return DefaultCacheSize; }

    /**
     * The set is nulled whenever it empties, so it is recreated here on demand. ArraySet ignores a
     * URL that is already present.
     */
    private void addPendingUrl(String fromUri) {
        if (pendingUrls == null)
            pendingUrls = new ArraySet<>();
        pendingUrls.add(fromUri);
    }

    /**
     * The status is sent as the enum constant's name, with the item key under the FILE extra.
     */
    private void broadcastStatusChange(String key, CacheItem.ItemStatus status) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.STATUS", status.name());
        intent.putExtra("com.fenrono.iran.amardig.extra.FILE", key);
        broadcastManager.sendBroadcast(intent);

        if (listener != null)
            listener.onStatusChanged(key, status);
    }

    /**
     * Sent when queueDownload finds the file already on disk and skips the download.
     */
    private void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.FROM_URI", fromUri);
        intent.putExtra("com.fenrono.iran.amardig.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when a load finishes or a merge-and-delete load has been applied.
     */
    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for cancelled loads and cancelled saves alike, and it carries only the file name.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.FROM_URI", fromUri);
        intent.putExtra("com.fenrono.iran.amardig.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when a download finishes, either directly from FileDownloader or after
     * AudioCacheUpdater records it.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.FROM_URI", fromUri);
        intent.putExtra("com.fenrono.iran.amardig.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra and no ERROR_MESSAGE. Listeners can tell it apart
     * from broadcastErrorMessage by the missing message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.FILE", "");
        broadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String fromUri, String error) {
        Intent intent = new Intent();
        intent.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.fenrono.iran.amardig.extra.ERROR_MESSAGE", error);
        intent.putExtra("com.fenrono.iran.amardig.extra.FILE", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * An empty name and a repeat of the load already in flight are both ignored. loadingFileName
     * is set before the loader starts so that its result broadcast can be matched to this request.
     */
    final void loadCache(String fileName) {
        if ((fileName == null) || (fileName.length() == 0))
            return;
        if (fileName.equals(loadingFileName))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);
        loadingFileName = fileName;
        startService(intent);

        // Once the pending name is being loaded, it no longer has to wait for a save.
        if (fileName.equals(pendingLoadName))
            pendingLoadName = "";
    }

    /**
     * Static, so it is shared by every instance in the process and survives onDestroy. It is
     * created lazily and keyed by cache file name.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * A null cache removes the entry instead of storing it, because a ConcurrentHashMap throws on
     * null values. Empty names are ignored.
     */
    public static void registerCache(String fileName, AudioCacheMap cache) {
        if ((fileName == null) || (fileName.length() <= 0))
            return;

        if (cacheMaps == null)
            cacheMaps = new ConcurrentHashMap<>();

        if (cacheMaps != null) {
            if (cache != null)
                cacheMaps.put(fileName, cache);
            else if (cacheMaps != null)
                cacheMaps.remove(fileName);
        }
    }

    /**
     * Returns null for an empty name, a missing registry or an unknown name. setCurrentCache
     * treats null as a reason to load from disk.
     */
    public static AudioCacheMap getCache(String fileName) {
        if ((fileName == null) || (fileName.length() <= 0))
            return null;

        if (cacheMaps != null)
            return cacheMaps.get(fileName);

        return null;
    }

    private static final String PREF_FILENAME = "AudioCacheService";
    /**
     * Preference keys are this prefix followed by the cache file name.
     */
    private static final String NO_CACHE_PREFIX = "notfound_";
    /**
     * Stores a persistent true flag that makes mergeAndDeleteCache skip this name from then on.
     * apply writes asynchronously and returns at once.
     */
    private static void markFileNotFound(Context context, String fileName) {
        if ((fileName == null) || (fileName.length() <= 0))
            return;

        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (sharedPrefs == null)
            return;

        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor == null)
            return;

        editor.putBoolean(NO_CACHE_PREFIX + fileName, true);
        editor.apply();
    }

    /**
     * Returns when the name is empty, the cache is null, or the same name is already being saved.
     * Registering first makes the map reachable through getCache under that name.
     * startForegroundService requires the started service to call startForeground shortly after it
     * starts on API 26 and later.
     */
    private void startSaver(String fileName, AudioCacheMap cache) {
        if ((fileName == null) || (fileName.length() <= 0) || (cache == null))
            return;

        if (fileName.equals(savingFileName))
            return;

        Intent intent = new Intent(this, AudioCacheSaver.class);
        registerCache(fileName, cache);
        intent.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);
        savingFileName = fileName;
        ContextCompat.startForegroundService(this, intent);
    }

    // true when the cache changed after it was last saved
    private boolean hasPendingSave() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * If the registry has no map for the name, a fresh map replaces the current one, optionally
     * takes its items, is registered under the name, and a load from disk is started. Otherwise
     * the registered map is reused, rewired to this service's listeners, and optionally takes the
     * current items. For example, with items A and B under an unnamed cache, switching to an
     * unregistered "x" with merging gives a new map holding A and B, registered as "x", while "x"
     * loads.
     */
    private void setCurrentCache(String fileName, boolean mergeCurrent) {
        AudioCacheMap cache = getCache(fileName);
        if (cache == null) {
            cache = currentCache;
            currentCache = new AudioCacheMap(DefaultCacheSize, deleteListener);
            if (mergeCurrent && (cache != null))
                currentCache.mergeFrom(cache);
            currentCache.statusListener = statusListener;
            registerCache(fileName, currentCache);
            loadCache(fileName);
        } else {
            cache.deleteListener = deleteListener;
            cache.statusListener = statusListener;
            if (mergeCurrent && (currentCache != null) && (cache != currentCache))
                cache.mergeFrom(currentCache);
            currentCache = cache;
        }
        // The name is updated last, after the map it refers to is in place.
        currentCacheName = fileName;
    }

    /**
     * Saves the current map under the current name only when a change is newer than the last save.
     * An empty current name makes startSaver do nothing.
     */
    private void saveIfChanged() {
        if (hasPendingSave()) {
            startSaver(currentCacheName, currentCache);
        }
    }

    /**
     * Always saves currentCache, even when the given name differs from currentCacheName.
     */
    private void saveCache(String fileName) {
        startSaver(fileName, currentCache);
    }

    /**
     * Handles FileDownloader results. A result applies when its AUDIO_CACHE_FILENAME equals the
     * current name, meaning the current cache queued it, or when the current map already has a
     * file entry for the URL.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean currentCacheTarget = false;
            String cacheFileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME");
            if ((cacheFileName != null) && cacheFileName.equals(currentCacheName))
                currentCacheTarget = true;

            // Marks the item as downloading and records it as pending, then re-announces it under
            // the AudioCache DOWNLOADING action. activeDownloads is not touched here.
            if("com.fenrono.iran.amardig.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (currentCacheTarget || currentCache.hasItemFile(fromUri)) {
                        String toPath = intent.getStringExtra("com.fenrono.iran.amardig.extra.TO_PATH");
                        currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.DOWNLOADING);
                        addPendingUrl(fromUri);

                        Intent broadcast = new Intent();
                        broadcast.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.DOWNLOADING");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.fenrono.iran.amardig.extra.FROM_URI", fromUri);
                        broadcast.putExtra("com.fenrono.iran.amardig.extra.TO_PATH", toPath);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                }
            }

            // This is a separate if rather than an else-if, but an intent carries one action, so
            // only one branch runs.
            if("com.fenrono.iran.amardig.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    boolean pendingItem = false;
                    if (currentCacheTarget || currentCache.hasItemFile(fromUri)) {
                        String toPath = intent.getStringExtra("com.fenrono.iran.amardig.extra.TO_PATH");
                        currentCache.setItemFlag(fromUri, true);
                        currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.DOWNLOADED);

                        // The autoplay PendingIntent comes from the downloader's extras. A
                        // cancelled PendingIntent is ignored.
                        boolean autoplay = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null)
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    //do nothing when autoplayIntent was canceled
                                }

                        }

                        // Whether this download is counted is decided before the URL is removed
                        // from pendingUrls, because isPending would be false after the removal.
                        if (currentCacheTarget || isPending(fromUri))
                            pendingItem = true;
                        if (pendingUrls != null) {
                            pendingUrls.remove(fromUri);
                            if (pendingUrls.isEmpty())
                                pendingUrls = null;
                        }

                        broadcastDownloaded(fromUri, toPath);

                        // Only downloads this service counted are decremented. For example, with
                        // two downloads queued the count is 2. The first DOWNLOADED leaves 1 and
                        // keeps the notification, and the second reaches 0, saves if changed, and
                        // removes the notification with stopForeground(true).
                        if (pendingItem) {
                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // This runs whether or not the block above matched. When the download was
                    // queued for another cache file, it is handed to AudioCacheUpdater with all
                    // the original extras plus cache name, key and path, but only when all three
                    // strings are non-empty. The updater's result comes back through
                    // AudioCacheUpdaterReceiver.
                    if (!currentCacheTarget) {
                        String toPath = intent.getStringExtra("com.fenrono.iran.amardig.extra.TO_PATH");
                        if ((cacheFileName != null) && !cacheFileName.isEmpty() &&
                                (fromUri != null) && !fromUri.isEmpty() &&
                                (toPath != null) && !toPath.isEmpty()) {
                            Intent updaterIntent = new Intent("com.fenrono.iran.amardig.AudioCacheUpdater.action.SET_DOWNLOADED", null,
                                    getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME", cacheFileName);
                            updaterIntent.putExtra("com.fenrono.iran.amardig.extra.KEY", fromUri);
                            updaterIntent.putExtra("com.fenrono.iran.amardig.extra.PATH", toPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            } else if("com.fenrono.iran.amardig.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (currentCacheTarget || currentCache.hasItemFile(fromUri)) {
                        long current = intent.getLongExtra("com.fenrono.iran.amardig.extra.PROGRESS_BYTES", 0);
                        long total = intent.getLongExtra("com.fenrono.iran.amardig.extra.TOTAL_BYTES", 0);
                        String toPath = intent.getStringExtra("com.fenrono.iran.amardig.extra.TO_PATH");
                        // The notification shows only the last path segment, split on '/' or,
                        // failing that, '\\'. For example, "/data/cache/abc.mp3" becomes
                        // "abc.mp3", and a path with neither separator is shown whole.
                        String name = "";
                        if (toPath != null) {
                            name = toPath;
                            int lastSlash = name.lastIndexOf('/');
                            if (lastSlash < 0)
                                lastSlash = name.lastIndexOf('\\');
                            if (lastSlash >= 0)
                                name = name.substring(lastSlash + 1);
                        }

                        // Progress uses the shared builder, and both byte counts are cast to int.
                        Notification notification = getNotificationBuilder()
                                .setContentText(name)
                                .setProgress((int)total, (int)current, false)
                                .build();

                        // Posting under the foreground notification's id replaces it in place.
                        notificationManager.notify(R.id.audio_download_notification, notification);
                    }
                }
            } else if("com.fenrono.iran.amardig.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (currentCacheTarget || currentCache.hasItemFile(fromUri)) {
                        // Unlike DOWNLOADED, nothing is re-announced here beyond the status
                        // change. Pending removal and the decrement happen only for downloads this
                        // service counted.
                        currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.CANCELLED);

                        if (currentCacheTarget || isPending(fromUri)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(fromUri);
                                if (pendingUrls.isEmpty())
                                    pendingUrls = null;
                            }

                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            } else if("com.fenrono.iran.amardig.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if (currentCacheTarget || currentCache.hasItemFile(fromUri)) {
                        currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.ERROR);
                        String errorMessage = intent.getStringExtra("com.fenrono.iran.amardig.extra.ERROR_MESSAGE");
                        // A non-empty downloader message is forwarded with the URL, and otherwise
                        // the generic error without a message is sent.
                        if ((errorMessage != null) && (errorMessage.length() > 0)) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.ERROR");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.fenrono.iran.amardig.extra.ERROR_MESSAGE", errorMessage);
                            broadcast.putExtra("com.fenrono.iran.amardig.extra.FILE", fromUri);
                            broadcastManager.sendBroadcast(broadcast);
                        } else
                            broadcastError();

                        if (currentCacheTarget || isPending(fromUri)) {
                            if (pendingUrls != null) {
                                pendingUrls.remove(fromUri);
                                if (pendingUrls.isEmpty())
                                    pendingUrls = null;
                            }

                            activeDownloads--;
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * URLs whose final download result this service is still waiting for. The set is null rather
     * than empty when nothing is pending.
     */
    private Set<String> pendingUrls;

    /**
     * Handles null for both the set and the key.
     */
    final boolean isPending(String key) {
        return ((pendingUrls != null) && (key != null) && pendingUrls.contains(key) );
    }

    /**
     * The single builder is mutated by each caller before build. A field one caller sets, such as
     * progress, stays until another caller overwrites it.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Returns true when the URL is already pending, when its file already exists, or when a
     * download was started. It returns false for an empty URL, a null map, or no network.
     */
    public final boolean queueDownload(String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPending(fromUri))
            return true;

        if ((currentCache != null) && (fromUri != null) && (fromUri.length() > 0)) {
            // With overwrite true, the on-disk check is skipped and the file is downloaded again.
            if (!overwrite && currentCache.isItemCached(fromUri)) {
                String toPath = currentCache.getItemPath(fromUri);
                // An item marked cached whose file is gone falls through and is downloaded again.
                if (new File(toPath).exists()) {
                    currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.READY);
                    broadcastAlreadyInCache(fromUri, toPath);
                    return true;
                }
            }
            if (NetworkChecker.isConnected()) {
                currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.QUEUED);
                // Makes sure the target directory exists before the downloader writes into it. A
                // directory that already exists is fine, and the result is not checked.
                new File(currentCache.getCacheDirectory()).mkdirs();
                // A temp path is stored as the item's path, so TO_PATH and later getItemPath both
                // give it.
                currentCache.setItemPath(fromUri, currentCache.createTempPath(fromUri));
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.fenrono.iran.amardig.extra.FROM_URI", fromUri);
                intent.putExtra("com.fenrono.iran.amardig.extra.TO_PATH", currentCache.getItemPath(fromUri));
                intent.putExtra("com.fenrono.iran.amardig.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.fenrono.iran.amardig.extra.AUTOPLAY", autoplay);

                // Recording the cache name lets the receiver tell whether a result belongs to the
                // cache that is current when the result arrives.
                intent.putExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                intent.putExtra("com.fenrono.iran.amardig.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null)
                    intent.putExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT", autoplayIntent);
                intent.putExtra("com.fenrono.iran.amardig.extra.OVERWRITE", false);

                ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                unacceptableMimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.fenrono.iran.amardig.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
                Notification notification = getNotificationBuilder()
                        .setContentText("")
                        .build();
                // The counter and foreground notification are set before the downloader starts, so
                // a fast result always finds a count to decrement.
                startDownloadForeground(notification);
                startService(intent);
                addPendingUrl(fromUri);
                return true;
            }
        }
        return false;
    }

    /**
     * Plain download that keeps any existing file and has no autoplay.
     */
    public final boolean downloadItem(String fromUri) { return queueDownload(fromUri, false, false, null); }

    /**
     * A CANCEL is sent only for items that are QUEUED or DOWNLOADING. The outcome comes back as a
     * FileDownloader CANCELLED broadcast.
     */
    public final void cancelDownload(String fromUri) {
        if ((currentCache != null) && (fromUri != null) && (fromUri.length() > 0)) {
            CacheItem.ItemStatus status = currentCache.getItemStatus(fromUri);
            if ((status == CacheItem.ItemStatus.QUEUED) || (status == CacheItem.ItemStatus.DOWNLOADING)) {
                Intent intent = new Intent("com.fenrono.iran.amardig.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.fenrono.iran.amardig.extra.FROM_URI", fromUri);
                intent.putExtra("com.fenrono.iran.amardig.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME", currentCacheName);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever the item was cached, even though the file removal runs asynchronously
     * and may still fail. That outcome arrives as a DELETED or ERROR broadcast. If the file is
     * already gone, the entry is reset at once and nothing is broadcast.
     */
    public final boolean deleteItem(final String fromUri) {
        if ((currentCache == null) || (fromUri == null) || (fromUri.length() <= 0))
            return false;
        boolean deleted = false;
        if (currentCache.isItemCached(fromUri)) {
            final String path = currentCache.getItemPath(fromUri);
            if ((path != null) && (path.length() > 0))
                if (new File(path).exists()) {
                    new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {
                        @Override
                        public void onDeleteResult(boolean success) {
                            if (success) {
                                currentCache.setItemFlag(fromUri, false);
                                currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.READY);
                                broadcastDeleted(fromUri, path);
                            } else
                                broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                        }
                    }).execute(path);
                } else {
                    currentCache.setItemFlag(fromUri, false);
                    currentCache.setItemStatus(fromUri, CacheItem.ItemStatus.READY);
                }
            deleted = true;
        }
        return deleted;
    }

    /**
     * Each of the following delegates to the current map. With no map, as after onDestroy, they
     * return empty values: an empty item, false, or "".
     */
    public final CacheItem getItem(String key) {
        if (currentCache != null)
            return currentCache.getItem(key);
        return CacheItem.empty();
    }

    public final boolean hasItemFile(String key) {
        if (currentCache != null)
            return currentCache.hasItemFile(key);
        return false;
    }

    public final boolean isItemCached(String key) {
        if (currentCache != null)
            return currentCache.isItemCached(key);
        return false;
    }

    public final String getItemPath(String key) {
        if (currentCache != null)
            return currentCache.getItemPath(key);
        return "";
    }

    public final String getItemTempPath(String key) {
        if (currentCache != null)
            return currentCache.getItemTempPath(key);
        return "";
    }

    /**
     * Each of the following setters does nothing when there is no current map.
     */
    public final void setItemFlag(String key, boolean flag) {
        if (currentCache != null)
            currentCache.setItemFlag(key, flag);
    }

    public final void setItemStatus(String key, CacheItem.ItemStatus status) {
        if (currentCache != null)
            currentCache.setItemStatus(key, status);
    }

    public final void setItemStatusWithSize(String key, int size, CacheItem.ItemStatus status) {
        if (currentCache != null)
            currentCache.setItemStatusWithSize(key, size, status);
    }

    public final void setItemSize(String key, int size) {
        if (currentCache != null)
            currentCache.setItemSize(key, size);
    }

    /**
     * Asking for the current name does nothing. With no name yet, the new name is adopted and the
     * unnamed items are merged in. Otherwise the old map is registered and saved under its old
     * name, and then the switch happens without merging. For example, going from "a" to "b" saves
     * "a" and then reuses or loads "b".
     */
    public final void switchCache(String fileName)  {
        if (fileName.length() <= 0)
            return;

        if (currentCache != null) {
            if (fileName.equals(currentCacheName))
                return;

            if ((currentCacheName == null) || (currentCacheName.length() <= 0)) {
                setCurrentCache(fileName, true);
                return;
            }

            registerCache(currentCacheName, currentCache);
            saveCache(currentCacheName);
        }

        setCurrentCache(fileName, false);
    }

    /**
     * Names already flagged as not found, and the current name, are skipped. The loader is asked
     * to merge and delete, and the result is applied in AudioCacheLoaderReceiver.
     */
    public final void mergeAndDeleteCache(String fileName)  {
        if (fileName.length() <= 0)
            return;

        if ((fileName.length() > 0) && getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE)
                .getBoolean(NO_CACHE_PREFIX + fileName, false))
            return;

        if (fileName.equals(currentCacheName))
            return;

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);
        intent.putExtra("com.fenrono.iran.amardig.extra.MERGE_AND_DELETE", true);
        startService(intent);
    }

    public final String getCacheDirectory() {
        if (currentCache != null)
            return currentCache.getCacheDirectory();
        return "";
    }

    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // In a merge-and-delete load, the map registered under the loaded name takes in the
            // current items and becomes current under the current name. Its file is then removed,
            // it is flagged as not found and dropped from the registry so it is not merged again,
            // and the change stamp makes the merged result due for saving.
            if ("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
                if ((fileName != null) && (fileName.length() > 0)) {
                    boolean mergeAndDelete = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        if ((fileName.length() > 0) && !fileName.equals(currentCacheName)) {
                            AudioCacheMap cache = getCache(fileName);
                            if (cache != null) {
                                cache.deleteListener = deleteListener;
                                cache.statusListener = statusListener;
                                if ((cache != currentCache) && (currentCache != null))
                                    cache.mergeFrom(currentCache);
                                currentCache = cache;
                                registerCache(currentCacheName, currentCache);

                                // getFileStreamPath resolves the name inside the app's private
                                // files directory.
                                File cacheFile = getFileStreamPath(fileName);
                                String path = cacheFile.getAbsolutePath();
                                if(cacheFile.exists())
                                    new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {
                                        @Override
                                        public void onDeleteResult(boolean success) {
                                            if (!success) {
                                                broadcastErrorMessage(path, getString(R.string.unable_to_delete_file, path));
                                            }
                                        }
                                    }).execute(path);
                                markFileNotFound(AudioCacheService.this, fileName);

                                if (cacheMaps != null)
                                    cacheMaps.remove(fileName);

                                lastChangeTime = System.currentTimeMillis();
                                broadcastLoaded(fileName);
                            }
                        }
                    } else if (fileName.equals(currentCacheName)) {
                        setCurrentCache(fileName, true);
                        if (fileName.equals(pendingLoadName))
                            pendingLoadName = "";
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(fileName);
                        loadingFileName = "";
                    } else if (fileName.equals(loadingFileName)) {
                        broadcastLoaded(fileName);
                        loadingFileName = "";
                    }
                }
            } else if ("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
                if ((fileName != null) && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            } else if ("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete)
                    markFileNotFound(AudioCacheService.this, fileName);
                else if ((fileName != null) && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete && (fileName != null) && fileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results for savingFileName only. All three outcomes clear the saving
     * name and then start any load waiting in pendingLoadName. Only SAVED stamps lastSaveTime.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
                if ((fileName != null) && fileName.equals(savingFileName)) {
                    lastSaveTime = System.currentTimeMillis();
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.fenrono.iran.amardig.AudioCache.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);
                    broadcastManager.sendBroadcast(broadcast);
                    savingFileName = "";

                    if ((pendingLoadName != null) && (pendingLoadName.length() > 0)) {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            } else if ("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
                if ((fileName != null) && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";

                    if ((pendingLoadName != null) && (pendingLoadName.length() > 0)) {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            } else if ("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
                if ((fileName != null) && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";

                    if ((pendingLoadName != null) && (pendingLoadName.length() > 0)) {
                        loadCache(pendingLoadName);
                        pendingLoadName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results for downloads handed to AudioCacheUpdater because they belonged to another
     * cache. SAVED always runs autoplay and announces the download, and it also settles
     * pendingUrls and the counter when the key was pending. CANCELLED and ERROR only settle that
     * bookkeeping, and only for pending keys.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.fenrono.iran.amardig.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    String path = intent.getStringExtra("com.fenrono.iran.amardig.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null)
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                //do nothing when autoplayIntent was canceled
                            }
                    }
                    if (isPending(key)) {
                        if (pendingUrls != null) {
                            pendingUrls.remove(key);
                            if (pendingUrls.isEmpty())
                                pendingUrls = null;
                        }
                        broadcastDownloaded(key, path);

                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.fenrono.iran.amardig.extra.KEY");
                if ((key != null) && (key.length() > 0) && isPending(key)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(key);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.fenrono.iran.amardig.extra.KEY");
                if ((key != null) && (key.length() > 0) && isPending(key)) {
                    if (pendingUrls != null) {
                        pendingUrls.remove(key);
                        if (pendingUrls.isEmpty())
                            pendingUrls = null;
                    }

                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }
}
