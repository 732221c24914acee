/*
 * onTrackInfo works in a fixed order. It removes dialog 3 and calls dropTrackInfoRequest. It
 * writes title, artist, album, genre, comment and trackPath, then calls composeTrackInfoText and
 * sets trackInfoAvailable. Only after that does it call removeTrackInfoDialog and showDialog(2).
 */
package com.fenrono.iran.amardig;

/**
 * Callback that fills the activity's track info from the received
 * track info (or with empty values) and shows the track info dialog.
 */
final class Audioplayer1588846893A6a0e2e3b5TrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1588846893_a6a0e2e3b5 activity;
    // The selected audio item.
    final AudioItem item;


    Audioplayer1588846893A6a0e2e3b5TrackInfoListener(Audioplayer_1588846893_a6a0e2e3b5 audioplayer, AudioItem audioitem) {
        super();
        activity = audioplayer;
        item = audioitem;
    }


    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audioplayer_1588846893_a6a0e2e3b5.dropTrackInfoRequest(activity);
        activity.trackTitle = item.title;
        // A null trackinfo leads to empty artist, album and genre rather than an error toast, so
        // the dialog still shows the item's title and path.
        if (trackinfo != null) {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        // The comment is always cleared here, whatever the result contains.
        activity.trackPath = item.location;

        // Called only once every shared track field has been assigned for this item.
        Audioplayer_1588846893_a6a0e2e3b5.composeTrackInfoText(activity);
        activity.trackInfoAvailable = true;
        Audioplayer_1588846893_a6a0e2e3b5.removeTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
