/*
 * Runnable that clears dialog 3 on its owner and shows the unable_to_get_track_info string as a
 * long toast, using the owner as the toast's context.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer15888460830200d46468TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1588846083_0200d46468 owner;

    Audioplayer15888460830200d46468TrackInfoErrorRunnable(Audioplayer_1588846083_0200d46468 owner) {
	this.owner = owner;
    }

    @Override
    public
    final
    void run() {
	owner.removeDialog(3);
	Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
