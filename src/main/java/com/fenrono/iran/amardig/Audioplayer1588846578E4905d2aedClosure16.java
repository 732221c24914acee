package com.fenrono.iran.amardig;

final class Audioplayer1588846578E4905d2aedClosure16  implements TrackFetcher.FetchListener
{
  final Audioplayer_1588846578_e4905d2aed audioplayer;
  final AudioItem item;

  Audioplayer1588846578E4905d2aedClosure16(Audioplayer_1588846578_e4905d2aed paramaudioplayer, AudioItem paramAudioItem)
  {
    this.audioplayer = paramaudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void onTrackFetched(Track paramTrack)
  {
    Audioplayer_1588846578_e4905d2aed.access$3300(this.audioplayer, this.item, paramTrack);
  }
  
  @Override
  public final void onError(String errorMessage,int errorCOde)
  {
      if ((errorCOde != -3 ) && (errorCOde != -1))
      return;
      
      this.audioplayer.lastErrorMessage = errorMessage;
  }
}
