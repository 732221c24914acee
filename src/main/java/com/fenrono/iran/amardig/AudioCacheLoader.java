/*
 * Background service that loads the audio cache map stored under the requested file name, hands it
 * to AudioCacheService.registerCache, and reports the outcome as a local broadcast. The broadcast
 * repeats the request's file name and merge-and-delete flag so receivers can match it to their
 * request, and its action is LOADED, FILE_NOT_FOUND or ERROR.
 */
package com.fenrono.iran.amardig;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.fenrono.iran.amardig.extra.FILENAME");
        boolean mergeAndDelete = intent.getBooleanExtra("com.fenrono.iran.amardig.extra.MERGE_AND_DELETE", false);
        Intent broadcast = new Intent();
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.fenrono.iran.amardig.extra.FILENAME", fileName);
        broadcast.putExtra("com.fenrono.iran.amardig.extra.MERGE_AND_DELETE", mergeAndDelete);

        try {
            AudioCacheMap cache = AudioCacheMap.load(this, fileName, AudioCacheService.getDefaultCacheSize());
            AudioCacheService.registerCache(fileName, cache);
            broadcast.setAction("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.LOADED");
        } catch (FileNotFoundException e) {
            broadcast.setAction("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        } catch (IOException e) {
            broadcast.setAction("com.fenrono.iran.amardig.AudioCacheLoader.broadcast.ERROR");
            broadcast.putExtra("com.fenrono.iran.amardig.extra.ERROR_MESSAGE", e.toString());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
