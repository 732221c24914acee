/*
 * Playback service: a PLAY start intent carries a track location, and the service releases any
 * current MediaPlayer, creates a new one and starts it once asynchronous preparation ends. Static
 * methods hold the current playlist, set through onPlaylistLoaded and onPlaylistExpanded, and
 * build the PLAY intent from a Track. The service cannot be bound, and the system does not restart
 * it after killing it.
 */
package com.fenrono.iran.amardig;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

public class AudioService extends Service {
    private static final String ACTION_PLAY = "com.fenrono.iran.amardig.AudioService.action.PLAY";
    private static final String EXTRA_LOCATION = "com.fenrono.iran.amardig.AudioService.extra.LOCATION";

    // the playlist the service plays from, kept current by the playlist managers
    private static Playlist playlist;

    MediaPlayer player;

    static void onPlaylistLoaded(Playlist p) {
        playlist = p;
    }

    static void onPlaylistExpanded(Playlist p) {
        playlist = p;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    static Intent createPlayIntent(Context context, Track track) {
        Intent intent = new Intent(ACTION_PLAY, null, context, AudioService.class);
        intent.putExtra(EXTRA_LOCATION, track.location);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or another action leaves playback unchanged.
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getStringExtra(EXTRA_LOCATION));
        }
        return START_NOT_STICKY;
    }

    // Stops what is playing and plays the location once it is prepared.
    private void play(String location) {
        if (player != null) {
            // Releasing first means a new PLAY replaces the current track instead of playing over
            // it.
            player.release();
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        try {
            player.setDataSource(location);
            player.prepareAsync();
        } catch (IOException e) {
            // A data source that cannot be opened drops the player and stops the service, so
            // nothing plays.
            e.printStackTrace();
            player.release();
            player = null;
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
