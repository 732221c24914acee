/*
 * Runnable that closes the player's dialog with id 3 and shows a long toast saying the track
 * information could not be obtained.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class AudioplayerTrackInfoErrorRunnable
	implements Runnable
{
	final Audioplayer_1588848904_83b8935334 outer;

	AudioplayerTrackInfoErrorRunnable(Audioplayer_1588848904_83b8935334 audioplayer)
	{
		super();
		this.outer = audioplayer;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
