/*
 * Runnable for a failed track-info lookup. It removes the activity's dialog 3 and shows a long
 * unable_to_get_track_info toast.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer15888478709d5acd29bdTrackInfoErrorRunnable implements Runnable {
	final Audioplayer_1588847870_9d5acd29bd outer;

	Audioplayer15888478709d5acd29bdTrackInfoErrorRunnable(Audioplayer_1588847870_9d5acd29bd activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
