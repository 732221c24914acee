/*
 * Runnable that shows the details dialog for an item using only its title and location. It clears
 * artist, genre, album and comment to empty strings. It calls removeTrackInfoDialog right after
 * dropTrackInfoRequest, before any field is assigned, then composes the text, sets
 * trackDetailsAvailable and opens dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888468166fd2d7a027TrackInfoRunnable implements Runnable {
    final Audioplayer_1588846816_6fd2d7a027 audioplayer;
    final AudioItem item;

    Audioplayer15888468166fd2d7a027TrackInfoRunnable(Audioplayer_1588846816_6fd2d7a027 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        // dialog 3 is the progress dialog, dialog 2 shows the track details
        audioplayer.removeDialog(3);
        Audioplayer_1588846816_6fd2d7a027.dropTrackInfoRequest(audioplayer);
        Audioplayer_1588846816_6fd2d7a027.removeTrackInfoDialog(audioplayer);
        audioplayer.trackTitle = item.title;
        audioplayer.trackArtist = "";
        audioplayer.trackGenre = "";
        audioplayer.trackAlbum = "";
        audioplayer.trackComment = "";
        audioplayer.trackLocation = item.location;
        Audioplayer_1588846816_6fd2d7a027.composeTrackInfoText(audioplayer);
        audioplayer.trackDetailsAvailable = true;
        audioplayer.showDialog(2);
    }
}
