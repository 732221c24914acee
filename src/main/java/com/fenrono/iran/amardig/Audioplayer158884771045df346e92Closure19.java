package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer158884771045df346e92Closure19 implements Runnable
{
    
    Audioplayer158884771045df346e92Closure19(Audioplayer_1588847710_45df346e92 audioplayer)
    {
        super();
        outer = audioplayer;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1588847710_45df346e92 outer;
}
