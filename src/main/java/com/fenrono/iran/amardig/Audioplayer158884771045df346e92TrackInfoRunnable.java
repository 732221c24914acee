/*
 * Runnable that shows dialog 2 for an item with no tag data. It removes dialog 3, then calls
 * dropTrackInfoRequest and removeTrackInfoDialog before assigning fields. Title and description
 * come from the item; artist, album, genre and year are empty strings. It then composes the text
 * and sets trackInfoReady.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884771045df346e92TrackInfoRunnable implements Runnable
{
    
    Audioplayer158884771045df346e92TrackInfoRunnable(Audioplayer_1588847710_45df346e92 audioplayer, AudioItem audioitem)
    {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audioplayer_1588847710_45df346e92.dropTrackInfoRequest(outer);
        Audioplayer_1588847710_45df346e92.removeTrackInfoDialog(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoGenre = "";
        outer.trackInfoYear = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1588847710_45df346e92.composeTrackInfoText(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    final Audioplayer_1588847710_45df346e92 outer;
    final AudioItem item;
}
