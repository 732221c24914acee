/*
 * Turns a track-info result for one AudioItem into the owner's dialog fields: title and URL come
 * from the item, artist, album and genre from the info, then the text is composed and dialog 2
 * opened.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888460830200d46468TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1588846083_0200d46468 owner;
    final AudioItem item;

    Audioplayer15888460830200d46468TrackInfoListener(Audioplayer_1588846083_0200d46468 owner, AudioItem item) {
	this.owner = owner;
	this.item = item;
    }

    @Override
    public
    final
    void onTrackInfo(TrackInfo info) {
	owner.removeDialog(3);
	Audioplayer_1588846083_0200d46468.dropTrackInfoRequest(owner);
	owner.dialogTitle = item.title;
	// With a null result these become empty strings, so the dialog still opens with the item's
	// title and location.
	if(info != null) {
	    owner.dialogArtist = info.artist;
	    owner.dialogAlbum = info.album;
	    owner.dialogGenre = info.genre;
	} else {
	    owner.dialogArtist = "";
	    owner.dialogAlbum = "";
	    owner.dialogGenre = "";
	}
	owner.dialogComment = "";
	owner.dialogUrl = item.location;
	Audioplayer_1588846083_0200d46468.composeTrackInfoText(owner);
	owner.trackInfoShown = true;
	Audioplayer_1588846083_0200d46468.removeTrackInfoDialog(owner);
	owner.showDialog(2);
    }
}
