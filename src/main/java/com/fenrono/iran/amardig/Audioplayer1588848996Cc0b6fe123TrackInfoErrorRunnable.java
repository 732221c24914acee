/*
 * Runnable for a failed track-info lookup. It removes the owner's dialog 3 and shows a long toast
 * with the unable_to_get_track_info message.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588848996Cc0b6fe123TrackInfoErrorRunnable
    implements Runnable
{

    Audioplayer1588848996Cc0b6fe123TrackInfoErrorRunnable(Audioplayer_1588848996_cc0b6fe123 audioplayer)
    {
        owner = audioplayer;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
}
