/*
 * Runnable for a failed track-info lookup. It removes the activity's dialog 3 and shows a long
 * toast saying the track info could not be retrieved, changing none of the track fields.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer15888468166fd2d7a027TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588846816_6fd2d7a027 audioplayer;

    Audioplayer15888468166fd2d7a027TrackInfoErrorRunnable(Audioplayer_1588846816_6fd2d7a027 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        // close the progress dialog
        audioplayer.removeDialog(3);
        // The activity doubles as the Context for the toast; Toast.makeText needs a thread with a
        // Looper.
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
