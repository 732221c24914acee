/*
 * Sends a TrackFetcher result for one AudioItem back to its player; a fetched track is played
 * through the player's static playTrack together with the item.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846578E4905d2aedItemCallback  implements TrackFetcher.FetchListener
{
  final Audioplayer_1588846578_e4905d2aed audioplayer;
  final AudioItem item;

  Audioplayer1588846578E4905d2aedItemCallback(Audioplayer_1588846578_e4905d2aed audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackFetched(Track track)
  {
    Audioplayer_1588846578_e4905d2aed.playTrack(this.audioplayer, this.item, track);
  }
  
  @Override
  public final void onError(String errorMessage,int errorCode)
  {
      // Returns early for every code except ERROR_NO_ENTRY and ERROR_IO, so only those two
      // overwrite lastErrorMessage.
      if ((errorCode != TrackFetcher.ERROR_NO_ENTRY ) && (errorCode != TrackFetcher.ERROR_IO))
      return;
      
      this.audioplayer.lastErrorMessage = errorMessage;
  }
}
