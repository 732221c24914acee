/*
 * run removes dialog 3 and calls dropTrackInfoRequest and removeTrackInfoDialog before touching
 * the fields, unlike the listener, which removes the track info dialog last. It then sets title
 * and trackPath from the item, empties artist, album, genre and comment, composes the text, sets
 * trackInfoAvailable and opens dialog 2.
 */
package com.fenrono.iran.amardig;

/**
 * Shows the track info dialog with only the selected item's own values.
 */
final class Audioplayer1588846893A6a0e2e3b5TrackInfoRunnable implements Runnable {
    final Audioplayer_1588846893_a6a0e2e3b5 activity;
    // The selected audio item.
    final AudioItem item;


    Audioplayer1588846893A6a0e2e3b5TrackInfoRunnable(Audioplayer_1588846893_a6a0e2e3b5 audioplayer, AudioItem audioitem) {
        super();
        activity = audioplayer;
        item = audioitem;
    }


    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1588846893_a6a0e2e3b5.dropTrackInfoRequest(activity);
        Audioplayer_1588846893_a6a0e2e3b5.removeTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackPath = item.location;
        Audioplayer_1588846893_a6a0e2e3b5.composeTrackInfoText(activity);
        activity.trackInfoAvailable = true;
        activity.showDialog(2);
    }
}
