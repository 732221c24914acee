/*
 * Runnable that opens dialog 2 for one AudioItem with no fetched info: artist, album, genre and
 * comment are blanked, title and URL come from the item.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888460830200d46468TrackInfoRunnable implements Runnable {
    final Audioplayer_1588846083_0200d46468 owner;
    final AudioItem item;

    Audioplayer15888460830200d46468TrackInfoRunnable(Audioplayer_1588846083_0200d46468 owner, AudioItem item) {
	this.owner = owner;
	this.item = item;
    }

    @Override
    public
    final
    void run() {
	owner.removeDialog(3);
	Audioplayer_1588846083_0200d46468.dropTrackInfoRequest(owner);
	// The old track-info dialog goes before the fields are rewritten, whereas the listener removes
	// it after composing.
	Audioplayer_1588846083_0200d46468.removeTrackInfoDialog(owner);
	owner.dialogTitle = item.title;
	owner.dialogArtist = "";
	owner.dialogAlbum = "";
	owner.dialogGenre = "";
	owner.dialogComment = "";
	owner.dialogUrl = item.location;
	Audioplayer_1588846083_0200d46468.composeTrackInfoText(owner);
	owner.trackInfoShown = true;
	owner.showDialog(2);
    }
}
