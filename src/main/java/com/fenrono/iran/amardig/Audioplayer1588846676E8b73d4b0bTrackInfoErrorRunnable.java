/*
 * Runnable that ends a failed track-info lookup. It removes the activity's dialog 3 and shows a
 * long toast with the unable_to_get_track_info message, leaving every stored track field
 * unchanged.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588846676E8b73d4b0bTrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1588846676_e8b73d4b0b player;

    Audioplayer1588846676E8b73d4b0bTrackInfoErrorRunnable(Audioplayer_1588846676_e8b73d4b0b audioplayer) {
        
    	this.player = audioplayer;
    
    }

    @Override
    public final void run() {
       
    	this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    
    }
    
}
