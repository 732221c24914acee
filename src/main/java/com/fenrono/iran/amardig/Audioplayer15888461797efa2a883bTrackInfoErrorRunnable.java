/*
 * Runnable that closes dialog 3 on its activity and shows the unable_to_get_track_info string as a
 * long toast, with the activity as the toast's context.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer15888461797efa2a883bTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588846179_7efa2a883b activity;

    Audioplayer15888461797efa2a883bTrackInfoErrorRunnable(Audioplayer_1588846179_7efa2a883b player) {
        this.activity = player;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
