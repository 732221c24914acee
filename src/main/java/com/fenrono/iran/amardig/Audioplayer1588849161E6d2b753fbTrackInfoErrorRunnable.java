/*
 * Runs when track info cannot be had: it removes the activity's dialog 3 and shows a long toast
 * saying the track info is unavailable.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588849161E6d2b753fbTrackInfoErrorRunnable
    implements Runnable
{
    final Audioplayer_1588849161_e6d2b753fb activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer1588849161E6d2b753fbTrackInfoErrorRunnable(Audioplayer_1588849161_e6d2b753fb activity)
    {
        this.activity = activity;
    }
}
