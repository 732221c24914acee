package com.fenrono.iran.amardig;

final class Audioplayer1588849071Cc7868e880Closure17
  implements TrackInfoCallback
{
  final Audioplayer_1588849071_cc7868e880 owner;
  final AudioItem item;
  
  Audioplayer1588849071Cc7868e880Closure17(Audioplayer_1588849071_cc7868e880 audioplayer, AudioItem audioitem)
  {
    owner = audioplayer;
    item = audioitem;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    owner.removeDialog(3);
    Audioplayer_1588849071_cc7868e880.access$5300(owner);
    owner.infoTitle = item.title;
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
    Audioplayer_1588849071_cc7868e880.access$5100(owner);
    owner.trackInfoShown = true;
    Audioplayer_1588849071_cc7868e880.access$5500(owner);
    owner.showDialog(2);
  }
}
