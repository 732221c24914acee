/*
 * Background service that writes the audio cache map registered for a file name back to storage
 * and broadcasts SAVED or ERROR locally with that file name. It runs in the foreground with a
 * notification on the "audio_cache" channel while it works, and AudioCacheUpdater uses the same
 * notification helper.
 */
package com.fenrono.iran.amardig;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    // a service started with startForegroundService shows its notification
    static void startForegroundNotification(Service service, int id) {
        Notification notification = new NotificationCompat.Builder(service, "audio_cache")
                .setContentTitle(service.getString(R.string.audio_manager_notification_channel))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .build();
        service.startForeground(id, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on each start command, before the intent is queued, so the service is in the
        // foreground as soon as it starts; the fixed id means repeated starts update one
        // notification.
        startForegroundNotification(this, R.id.audio_cache_saver_notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
        Intent broadcast = new Intent();
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);

        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        // No cache is registered under this name, so there is nothing to save; this is reported as
        // ERROR without a message.
        if (cache == null) {
            broadcast.setAction("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.ERROR");
        } else {
            try {
                cache.save(this, fileName);
                broadcast.setAction("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.SAVED");
            } catch (IOException e) {
                broadcast.setAction("com.fenrono.iran.amardig.AudioCacheSaver.broadcast.ERROR");
                broadcast.putExtra("com.fenrono.iran.amardig.extra.ERROR_MESSAGE", e.toString());
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
