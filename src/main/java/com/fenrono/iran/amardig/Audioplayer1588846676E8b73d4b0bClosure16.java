package com.fenrono.iran.amardig;

final class Audioplayer1588846676E8b73d4b0bClosure16 implements TrackFetcher.FetchListener {

	final Audioplayer_1588846676_e8b73d4b0b player;
    final AudioItem item;

    Audioplayer1588846676E8b73d4b0bClosure16(Audioplayer_1588846676_e8b73d4b0b audioplayer_1588846676_e8b73d4b0b, AudioItem audioitem) {
        
    	this.player = audioplayer_1588846676_e8b73d4b0b;
        this.item = audioitem;
    
    }

    @Override
    public final void onTrackFetched(Track track) {
        
    	Audioplayer_1588846676_e8b73d4b0b.access$3300(this.player, this.item, track);
   
    }

    @Override
    public final void onError(String s, int i) {
        
    	if (i == -3 || i == -1) {
            
    		this.player.errorMessage = s;
        
    	}
    
    }
}
