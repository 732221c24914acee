/*
 * Runnable for a failed track-info lookup. It removes the activity's dialog 3 and shows a long
 * toast with the unable_to_get_track_info text; no track field is changed.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer158884771045df346e92TrackInfoErrorRunnable implements Runnable
{
    
    Audioplayer158884771045df346e92TrackInfoErrorRunnable(Audioplayer_1588847710_45df346e92 audioplayer)
    {
        super();
        outer = audioplayer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1588847710_45df346e92 outer;
}
