package com.fenrono.iran.amardig;

import android.widget.Toast;

/**
 * Removes dialog 3 and tells the user that the track info could not be retrieved.
 */
final class Audioplayer1588846893A6a0e2e3b5TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588846893_a6a0e2e3b5 activity;


    Audioplayer1588846893A6a0e2e3b5TrackInfoErrorRunnable(Audioplayer_1588846893_a6a0e2e3b5 audioplayer) {
        super();
        activity = audioplayer;
    }


    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
