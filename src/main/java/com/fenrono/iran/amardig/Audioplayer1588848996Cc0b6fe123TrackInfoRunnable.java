/*
 * Runnable that shows dialog 2 with only the item's title and URL. It removes dialog 3, calls
 * dropTrackInfoRequest and removeTrackInfoDialog before any assignment, and empties artist, album,
 * year and comment. It then composes the text and sets infoReady.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588848996Cc0b6fe123TrackInfoRunnable
    implements Runnable
{

    Audioplayer1588848996Cc0b6fe123TrackInfoRunnable(Audioplayer_1588848996_cc0b6fe123 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1588848996_cc0b6fe123.dropTrackInfoRequest(owner);
        Audioplayer_1588848996_cc0b6fe123.removeTrackInfoDialog(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.location;
        Audioplayer_1588848996_cc0b6fe123.composeTrackInfoText(owner);
        owner.infoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
    final AudioItem item;
}
