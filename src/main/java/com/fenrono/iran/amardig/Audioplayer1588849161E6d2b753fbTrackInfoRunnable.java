/*
 * Shows dialog 2 for an item whose track info could not be read. It clears dialog 3, the request
 * and the old info dialog, then fills the fields from the item alone, title and location, leaves
 * the tags empty, and composes and shows the text.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849161E6d2b753fbTrackInfoRunnable
    implements Runnable
{
    final Audioplayer_1588849161_e6d2b753fb activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1588849161_e6d2b753fb.dropTrackInfoRequest(activity);
        Audioplayer_1588849161_e6d2b753fb.removeTrackInfoDialog(activity);
        activity.infoTitle = item.title;
        // These fields live on the activity and outlast one request, so emptying them keeps the
        // previous item's tags out of this dialog.
        activity.infoAlbum = "";
        activity.infoArtist = "";
        activity.infoGenre = "";
        activity.infoComment = "";
        activity.infoUrl = item.location;
        Audioplayer_1588849161_e6d2b753fb.composeTrackInfoText(activity);
        activity.infoDialogPending = true;
        activity.showDialog(2);
    }

    Audioplayer1588849161E6d2b753fbTrackInfoRunnable(Audioplayer_1588849161_e6d2b753fb activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
