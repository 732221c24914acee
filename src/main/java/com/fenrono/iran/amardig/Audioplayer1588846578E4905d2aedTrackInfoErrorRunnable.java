/*
 * Runnable that removes dialog 3 from its player and shows the unable_to_get_track_info string as
 * a long toast, using the player as the toast's context.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588846578E4905d2aedTrackInfoErrorRunnable implements Runnable
{
    final Audioplayer_1588846578_e4905d2aed audioplayer;
    
    Audioplayer1588846578E4905d2aedTrackInfoErrorRunnable(Audioplayer_1588846578_e4905d2aed aP1)
    {
        super();
        this.audioplayer = aP1;
    }
    
    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
