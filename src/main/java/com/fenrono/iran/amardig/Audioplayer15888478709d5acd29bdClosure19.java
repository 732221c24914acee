package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer15888478709d5acd29bdClosure19 implements Runnable {
	final Audioplayer_1588847870_9d5acd29bd outer;

	Audioplayer15888478709d5acd29bdClosure19(Audioplayer_1588847870_9d5acd29bd activity) {
		this.outer = activity;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
