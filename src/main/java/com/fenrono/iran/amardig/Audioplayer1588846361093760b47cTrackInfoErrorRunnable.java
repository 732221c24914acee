/*
 * Runnable that removes dialog 3 from its player and shows the unable_to_get_track_info string as
 * a long toast, with the player as the toast's context.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588846361093760b47cTrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588846361_093760b47c player;

    Audioplayer1588846361093760b47cTrackInfoErrorRunnable(Audioplayer_1588846361_093760b47c player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
