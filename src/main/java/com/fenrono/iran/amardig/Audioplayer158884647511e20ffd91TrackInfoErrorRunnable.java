/*
 * Runnable that removes dialog 3 from its player and shows the unable_to_get_track_info string as
 * a long toast, with the player as the toast's context.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer158884647511e20ffd91TrackInfoErrorRunnable
	implements Runnable
{

	final Audioplayer_1588846475_11e20ffd91 audioplayer;

	Audioplayer158884647511e20ffd91TrackInfoErrorRunnable(Audioplayer_1588846475_11e20ffd91 audioplayer)
	{
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
