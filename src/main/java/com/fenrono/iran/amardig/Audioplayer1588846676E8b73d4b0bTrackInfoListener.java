/*
 * Callback that turns a track-info result for one audio item into the track details dialog.
 * onTrackInfo removes dialog 3 and calls dropTrackInfoRequest. It then fills the activity's shared
 * track fields from the captured item and the result, calls composeTrackInfoText, sets infoLoaded,
 * calls removeTrackInfoDialog and opens dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846676E8b73d4b0bTrackInfoListener implements TrackInfoCallback {

	final Audioplayer_1588846676_e8b73d4b0b player;
    final AudioItem item;

    Audioplayer1588846676E8b73d4b0bTrackInfoListener(Audioplayer_1588846676_e8b73d4b0b audioplayer, AudioItem audioitem) {
        
    	this.player = audioplayer;
        this.item = audioitem;
    
    }

    @Override
    public final void onTrackInfo(TrackInfo trackitem) {
        
    	this.player.removeDialog(3);
        Audioplayer_1588846676_e8b73d4b0b.dropTrackInfoRequest(this.player);
        this.player.trackTitle = this.item.title;
        
        // A null result still shows the dialog: artist, album and genre become empty strings,
        // while the title and URL come from the item.
        if (trackitem != null) {
            
        	this.player.trackArtist = trackitem.artist;
            this.player.trackAlbum = trackitem.album;
            this.player.trackGenre = trackitem.genre;
        
        } else {
            
        	this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        
        }

        this.player.trackComment = "";
        this.player.trackUrl = this.item.location;
        // Called only after all six track fields have been assigned for this item.
        Audioplayer_1588846676_e8b73d4b0b.composeTrackInfoText(this.player);
        this.player.infoLoaded = true;
        Audioplayer_1588846676_e8b73d4b0b.removeTrackInfoDialog(this.player);
        this.player.showDialog(2);
    
    
    }
}
