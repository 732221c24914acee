/*
 * Callback that fills the activity's trackInfo fields from a lookup result and opens dialog 2. It
 * removes dialog 3 and calls dropTrackInfoRequest. The title comes from the item; artist, album
 * and genre come from the result. Year is cleared and the description is copied from the item. It
 * then composes the text, sets trackInfoReady and calls removeTrackInfoDialog before showing the
 * dialog.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884771045df346e92TrackInfoListener implements TrackInfoCallback
{
    
    Audioplayer158884771045df346e92TrackInfoListener(Audioplayer_1588847710_45df346e92 audioplayer, AudioItem audioitem)
    {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        outer.removeDialog(3);
        Audioplayer_1588847710_45df346e92.dropTrackInfoRequest(outer);
        outer.trackInfoTitle = item.title;
        // A null result clears the three tag fields, and the dialog opens anyway.
        if(trackInfo != null)
        {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoGenre = trackInfo.genre;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoGenre = "";
        }
        outer.trackInfoYear = "";
        // Unlike the location-based variants, this uses the item's description as the last field.
        outer.trackInfoDescription = item.description;
        Audioplayer_1588847710_45df346e92.composeTrackInfoText(outer);
        outer.trackInfoReady = true;
        Audioplayer_1588847710_45df346e92.removeTrackInfoDialog(outer);
        outer.showDialog(2);
    }

    final Audioplayer_1588847710_45df346e92 outer;
    final AudioItem item;
}
