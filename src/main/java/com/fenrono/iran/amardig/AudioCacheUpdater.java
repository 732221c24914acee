/*
 * Background service that marks one cache key as downloaded. It takes the cache map for the file
 * name from AudioCacheService, loads it, or starts an empty one; then it sets the key's path, flag
 * and status, saves the map and broadcasts SAVED or ERROR locally. It runs in the foreground like
 * AudioCacheSaver. It copies the request's autoplay flag and autoplay PendingIntent into the SAVED
 * broadcast so the receiver can start playback.
 */
package com.fenrono.iran.amardig;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {
    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AudioCacheSaver.startForegroundNotification(this, R.id.audio_cache_updater_notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are dropped without a broadcast.
        if (!"com.fenrono.iran.amardig.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction()))
            return;

        String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.fenrono.iran.amardig.extra.KEY");
        String path = intent.getStringExtra("com.fenrono.iran.amardig.extra.PATH");
        Intent broadcast = new Intent();
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME", fileName);
        broadcast.putExtra("com.fenrono.iran.amardig.extra.KEY", key);

        try {
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (cache == null) {
                try {
                    cache = AudioCacheMap.load(this, fileName, AudioCacheService.getDefaultCacheSize());
                } catch (FileNotFoundException e) {
                    // No saved file yet, so it starts from an empty map of the default size and
                    // the first download is still recorded; other IO errors go to the ERROR
                    // broadcast.
                    cache = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }
            cache.setItemPath(key, path);
            cache.setItemFlag(key, true);
            cache.setItemStatus(key, CacheItem.ItemStatus.DOWNLOADED);
            cache.save(this, fileName);

            // Reached only when save succeeded, so PATH and the autoplay extras are added only to
            // the SAVED broadcast.
            broadcast.setAction("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.SAVED");
            broadcast.putExtra("com.fenrono.iran.amardig.extra.PATH", path);
            broadcast.putExtra("com.fenrono.iran.amardig.extra.AUTOPLAY",
                    intent.getBooleanExtra("com.fenrono.iran.amardig.extra.AUTOPLAY", false));
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT");
            if (autoplayIntent != null)
                broadcast.putExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT", autoplayIntent);
        } catch (IOException e) {
            broadcast.setAction("com.fenrono.iran.amardig.AudioCacheUpdater.broadcast.ERROR");
            broadcast.putExtra("com.fenrono.iran.amardig.extra.ERROR_MESSAGE", e.toString());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
