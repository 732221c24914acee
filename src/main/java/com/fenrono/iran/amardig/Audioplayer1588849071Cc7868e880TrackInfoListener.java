/*
 * Callback that fills the owner's info fields from a lookup result and opens dialog 2. It removes
 * dialog 3 and calls dropTrackInfoRequest. Title and path come from the item; artist, album and
 * year come from the result, and the comment is emptied. It composes the text, sets trackInfoShown
 * and then calls removeTrackInfoDialog.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849071Cc7868e880TrackInfoListener
  implements TrackInfoCallback
{
  final Audioplayer_1588849071_cc7868e880 owner;
  final AudioItem item;
  
  Audioplayer1588849071Cc7868e880TrackInfoListener(Audioplayer_1588849071_cc7868e880 audioplayer, AudioItem audioitem)
  {
    owner = audioplayer;
    item = audioitem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    owner.removeDialog(3);
    Audioplayer_1588849071_cc7868e880.dropTrackInfoRequest(owner);
    owner.infoTitle = item.title;
    // A null result empties artist, album and year rather than showing an error.
    if (trackInfo != null)
    {
      owner.infoArtist = trackInfo.artist;
      owner.infoAlbum = trackInfo.album;
      owner.infoYear = trackInfo.year;
    }
    else
    {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
    }
    owner.infoComment = "";
    owner.infoPath = item.location;
    Audioplayer_1588849071_cc7868e880.composeTrackInfoText(owner);
    owner.trackInfoShown = true;
    Audioplayer_1588849071_cc7868e880.removeTrackInfoDialog(owner);
    owner.showDialog(2);
  }
}
