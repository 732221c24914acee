/*
 * Turns the track info read for one item into the activity's info fields and shows them. It clears
 * dialog 3 and the pending request, takes title and location from the item and artist, album and
 * genre from the info, then composes the text and shows dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849161E6d2b753fbTrackInfoListener implements TrackInfoCallback
{
    final Audioplayer_1588849161_e6d2b753fb activity;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1588849161_e6d2b753fb.dropTrackInfoRequest(activity);
        activity.infoTitle = item.title;
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoGenre = trackinfo.genre;
        } else
        {
            // With no info the three tag fields become empty strings, which gives the same fields
            // as the no-info runnable.
            activity.infoGenre = "";
            activity.infoArtist = "";
            activity.infoAlbum = "";
        }
        activity.infoComment = "";
        activity.infoUrl = item.location;
        // The text is composed before showDialog(2), so it is ready when the dialog is built.
        Audioplayer_1588849161_e6d2b753fb.composeTrackInfoText(activity);
        activity.infoDialogPending = true;
        Audioplayer_1588849161_e6d2b753fb.removeTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    Audioplayer1588849161E6d2b753fbTrackInfoListener(Audioplayer_1588849161_e6d2b753fb activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
