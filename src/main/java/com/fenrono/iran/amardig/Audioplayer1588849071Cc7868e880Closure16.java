package com.fenrono.iran.amardig;

final class Audioplayer1588849071Cc7868e880Closure16
  implements TrackFetcher.FetchListener
{
  final Audioplayer_1588849071_cc7868e880 owner;
  final AudioItem item;
  
  Audioplayer1588849071Cc7868e880Closure16(Audioplayer_1588849071_cc7868e880 audioplayer, AudioItem audioitem)
  {
    owner = audioplayer;
    item = audioitem;
  }
  
  @Override
  public final void onTrackFetched(Track track)
  {
    Audioplayer_1588849071_cc7868e880.access$3300(owner, item, track);
  }
  
  @Override
  public final void onError(String message, int errorCode)
  {
    if ((errorCode == -3) || (errorCode == -1)) {
      owner.trackErrorMessage = message;
    }
  }
}
