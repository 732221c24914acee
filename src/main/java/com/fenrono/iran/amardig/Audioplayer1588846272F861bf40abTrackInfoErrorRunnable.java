/*
 * Runnable that removes dialog 3 from its player and shows the unable_to_get_track_info string as
 * a long toast, using the player as the toast's context.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588846272F861bf40abTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588846272_f861bf40ab player;

    Audioplayer1588846272F861bf40abTrackInfoErrorRunnable(Audioplayer_1588846272_f861bf40ab audioplayer) {
        this.player = audioplayer;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
