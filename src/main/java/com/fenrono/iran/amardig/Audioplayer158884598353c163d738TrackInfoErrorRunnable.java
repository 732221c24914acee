/*
 * Runnable that ends a failed track-info request: it removes dialog 3 and shows the
 * unable_to_get_track_info string as a long toast, with the player as the toast's context.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer158884598353c163d738TrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1588845983_53c163d738 audioplayer;

	Audioplayer158884598353c163d738TrackInfoErrorRunnable(Audioplayer_1588845983_53c163d738 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
