/*
 * Callback that copies a track-info result for one audio item into the activity and opens the
 * details dialog. It calls dropTrackInfoRequest, then takes the title and location from the item
 * and artist, genre and album from the result. It then composes the text, sets
 * trackDetailsAvailable, calls removeTrackInfoDialog and shows dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888468166fd2d7a027TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1588846816_6fd2d7a027 audioplayer;
    final AudioItem item;

    Audioplayer15888468166fd2d7a027TrackInfoListener(Audioplayer_1588846816_6fd2d7a027 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // dialog 3 is the progress dialog, dialog 2 shows the track details
        audioplayer.removeDialog(3);
        Audioplayer_1588846816_6fd2d7a027.dropTrackInfoRequest(audioplayer);
        audioplayer.trackTitle = item.title;
        // A null result is not treated as a failure: the three tag fields are cleared to empty
        // strings and the dialog is still shown.
        if (null != trackInfo) {
            audioplayer.trackArtist = trackInfo.artist;
            audioplayer.trackGenre = trackInfo.genre;
            audioplayer.trackAlbum = trackInfo.album;
        } else {
            audioplayer.trackArtist = "";
            audioplayer.trackGenre = "";
            audioplayer.trackAlbum = "";
        }
        audioplayer.trackComment = "";
        audioplayer.trackLocation = item.location;
        // composeTrackInfoText runs only once every track field, including the empty comment, has
        // been set for this item.
        Audioplayer_1588846816_6fd2d7a027.composeTrackInfoText(audioplayer);
        audioplayer.trackDetailsAvailable = true;
        Audioplayer_1588846816_6fd2d7a027.removeTrackInfoDialog(audioplayer);
        audioplayer.showDialog(2);
    }
}
