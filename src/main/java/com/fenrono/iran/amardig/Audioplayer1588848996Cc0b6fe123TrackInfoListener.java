/*
 * Callback that builds the track info dialog from a lookup result. It removes dialog 3 and calls
 * dropTrackInfoRequest. Title and URL come from the item; artist, album and year come from the
 * result, and the comment is cleared. It composes the text, sets infoReady and calls
 * removeTrackInfoDialog before showing dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588848996Cc0b6fe123TrackInfoListener
    implements TrackInfoCallback
{

    Audioplayer1588848996Cc0b6fe123TrackInfoListener(Audioplayer_1588848996_cc0b6fe123 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1588848996_cc0b6fe123.dropTrackInfoRequest(owner);
        owner.infoTitle = item.title;
        // With a null result, artist, album and year become empty strings, and the dialog still
        // opens.
        if(trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.location;
        Audioplayer_1588848996_cc0b6fe123.composeTrackInfoText(owner);
        owner.infoReady = true;
        Audioplayer_1588848996_cc0b6fe123.removeTrackInfoDialog(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
    final AudioItem item;
}
