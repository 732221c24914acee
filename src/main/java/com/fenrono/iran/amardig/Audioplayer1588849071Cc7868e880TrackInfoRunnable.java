/*
 * Runnable that shows dialog 2 with only the item's title and path. It removes dialog 3 and calls
 * dropTrackInfoRequest and removeTrackInfoDialog before assigning fields. Artist, album, year and
 * comment become empty strings, then it composes the text and sets trackInfoShown.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849071Cc7868e880TrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1588849071_cc7868e880 owner;
  final AudioItem item;
  
  Audioplayer1588849071Cc7868e880TrackInfoRunnable(Audioplayer_1588849071_cc7868e880 audioplayer, AudioItem audioitem)
  {
    owner = audioplayer;
    item = audioitem;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Audioplayer_1588849071_cc7868e880.dropTrackInfoRequest(owner);
    Audioplayer_1588849071_cc7868e880.removeTrackInfoDialog(owner);
    owner.infoTitle = item.title;
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoYear = "";
    owner.infoComment = "";
    owner.infoPath = item.location;
    Audioplayer_1588849071_cc7868e880.composeTrackInfoText(owner);
    owner.trackInfoShown = true;
    owner.showDialog(2);
  }
}
