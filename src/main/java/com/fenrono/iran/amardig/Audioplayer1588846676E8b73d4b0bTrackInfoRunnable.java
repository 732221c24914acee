/*
 * Runnable that opens the track details dialog for one item without looking up any tags. It fills
 * title and URL from the item and sets artist, album, genre and comment to empty strings. Unlike
 * the listener, it calls removeTrackInfoDialog before assigning the fields. It then composes the
 * text, sets infoLoaded and shows dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846676E8b73d4b0bTrackInfoRunnable implements Runnable {

	final Audioplayer_1588846676_e8b73d4b0b player;
    final AudioItem item;

    Audioplayer1588846676E8b73d4b0bTrackInfoRunnable(Audioplayer_1588846676_e8b73d4b0b audioplayer, AudioItem audioitem) {
        
    	this.player = audioplayer;
    	this.item = audioitem;
    
    }

    @Override
    public final void run() {
       
    		this.player.removeDialog(3);
        Audioplayer_1588846676_e8b73d4b0b.dropTrackInfoRequest(this.player);
        Audioplayer_1588846676_e8b73d4b0b.removeTrackInfoDialog(this.player);
        this.player.trackTitle = this.item.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackUrl = this.item.location;
        Audioplayer_1588846676_e8b73d4b0b.composeTrackInfoText(this.player);
        this.player.infoLoaded = true;
        this.player.showDialog(2);
    
    }
}
