/*
 * Reports a TrackFetcher result for one AudioItem to its player, handing a fetched track with the
 * item to the player's static playTrack.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846676E8b73d4b0bItemCallback implements TrackFetcher.FetchListener {

	final Audioplayer_1588846676_e8b73d4b0b player;
    final AudioItem item;

    Audioplayer1588846676E8b73d4b0bItemCallback(Audioplayer_1588846676_e8b73d4b0b audioplayer, AudioItem audioitem) {
        
    	this.player = audioplayer;
        this.item = audioitem;
    
    }

    @Override
    public final void onTrackFetched(Track track) {
        
    	Audioplayer_1588846676_e8b73d4b0b.playTrack(this.player, this.item, track);
   
    }

    @Override
    public final void onError(String message, int code) {
        
    	// Only ERROR_NO_ENTRY and ERROR_IO store the message in errorMessage; any other code is
    	// ignored and leaves the earlier text.
    	if (code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO) {
            
    		this.player.errorMessage = message;
        
    	}
    
    }
}
