/*
 * Callback that turns a track-info result into the activity's info fields and shows dialog 2. It
 * removes dialog 3 and calls dropTrackInfoRequest. Title and location come from the item; artist,
 * album and genre come from the result, and the comment is cleared. It composes the text, sets
 * showingTrackInfo and calls removeTrackInfoDialog last.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888478709d5acd29bdTrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1588847870_9d5acd29bd outer;
    final AudioItem item;

    Audioplayer15888478709d5acd29bdTrackInfoListener(Audioplayer_1588847870_9d5acd29bd activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1588847870_9d5acd29bd.dropTrackInfoRequest(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null result clears the tag fields instead of failing, so the dialog still opens.
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoLocation = this.item.location;
        Audioplayer_1588847870_9d5acd29bd.composeTrackInfoText(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1588847870_9d5acd29bd.removeTrackInfoDialog(this.outer);
        this.outer.showDialog(2);
    }
}
