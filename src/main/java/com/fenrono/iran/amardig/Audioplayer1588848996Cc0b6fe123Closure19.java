package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588848996Cc0b6fe123Closure19
    implements Runnable
{

    Audioplayer1588848996Cc0b6fe123Closure19(Audioplayer_1588848996_cc0b6fe123 audioplayer_1588848996_cc0b6fe123)
    {
        owner = audioplayer_1588848996_cc0b6fe123;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
}
