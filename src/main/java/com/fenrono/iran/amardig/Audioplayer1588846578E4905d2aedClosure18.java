package com.fenrono.iran.amardig;

final class Audioplayer1588846578E4905d2aedClosure18
  implements Runnable
{
  final Audioplayer_1588846578_e4905d2aed audioplayer;
  final AudioItem item;

  Audioplayer1588846578E4905d2aedClosure18(Audioplayer_1588846578_e4905d2aed paramaudioplayer, AudioItem paramAudioItem)
  {
    this.audioplayer = paramaudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.audioplayer.removeDialog(3);
    Audioplayer_1588846578_e4905d2aed.access$5300(this.audioplayer);
    Audioplayer_1588846578_e4905d2aed.access$5500(this.audioplayer);
    this.audioplayer.trackTitle = this.item.title;
    this.audioplayer.trackArtist = "";
    this.audioplayer.trackAlbum = "";
    this.audioplayer.trackGenre = "";
    this.audioplayer.trackComment = "";
    this.audioplayer.trackDescription = this.item.description;
    Audioplayer_1588846578_e4905d2aed.access$5100(this.audioplayer);
    this.audioplayer.showingTrackInfo = true;
    this.audioplayer.showDialog(2);
  }
}
