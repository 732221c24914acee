/*
 * Fetch listener for one audio item. A fetched track is passed with that item to the static
 * playTrack. onError saves the message in trackErrorMessage only for the no-entry or I/O codes,
 * and other codes are dropped.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849071Cc7868e880ItemCallback
  implements TrackFetcher.FetchListener
{
  final Audioplayer_1588849071_cc7868e880 owner;
  final AudioItem item;
  
  Audioplayer1588849071Cc7868e880ItemCallback(Audioplayer_1588849071_cc7868e880 audioplayer, AudioItem audioitem)
  {
    owner = audioplayer;
    item = audioitem;
  }
  
  @Override
  public final void onTrackFetched(Track track)
  {
    Audioplayer_1588849071_cc7868e880.playTrack(owner, item, track);
  }
  
  @Override
  public final void onError(String message, int errorCode)
  {
    if ((errorCode == TrackFetcher.ERROR_NO_ENTRY) || (errorCode == TrackFetcher.ERROR_IO)) {
      owner.trackErrorMessage = message;
    }
  }
}
