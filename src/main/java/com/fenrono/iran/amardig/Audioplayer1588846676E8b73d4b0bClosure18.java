package com.fenrono.iran.amardig;

final class Audioplayer1588846676E8b73d4b0bClosure18 implements Runnable {

	final Audioplayer_1588846676_e8b73d4b0b player;
    final AudioItem item;

    Audioplayer1588846676E8b73d4b0bClosure18(Audioplayer_1588846676_e8b73d4b0b audioplayer_1588846676_e8b73d4b0b, AudioItem audioitem) {
        
    	this.player = audioplayer_1588846676_e8b73d4b0b;
    	this.item = audioitem;
    
    }

    @Override
    public final void run() {
       
    		this.player.removeDialog(3);
        Audioplayer_1588846676_e8b73d4b0b.access$5300(this.player);
        Audioplayer_1588846676_e8b73d4b0b.access$5500(this.player);
        this.player.trackTitle = this.item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackUrl = this.item.location;
        Audioplayer_1588846676_e8b73d4b0b.access$5100(this.player);
        this.player.infoLoaded = true;
        this.player.showDialog(2);
    
    }
}
