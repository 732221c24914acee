/*
 * Runnable that opens dialog 2 for one AudioItem without fetched info: artist, album, genre and
 * comment are emptied, while title and description come from the item.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846578E4905d2aedTrackInfoRunnable
  implements Runnable
{
  final Audioplayer_1588846578_e4905d2aed audioplayer;
  final AudioItem item;

  Audioplayer1588846578E4905d2aedTrackInfoRunnable(Audioplayer_1588846578_e4905d2aed audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.audioplayer.removeDialog(3);
    Audioplayer_1588846578_e4905d2aed.dropTrackInfoRequest(this.audioplayer);
    // The old track-info dialog is removed before the fields change; the listener removes it only
    // after composing the text.
    Audioplayer_1588846578_e4905d2aed.removeTrackInfoDialog(this.audioplayer);
    this.audioplayer.trackTitle = this.item.title;
    this.audioplayer.trackArtist = "";
    this.audioplayer.trackAlbum = "";
    this.audioplayer.trackGenre = "";
    this.audioplayer.trackComment = "";
    this.audioplayer.trackDescription = this.item.description;
    Audioplayer_1588846578_e4905d2aed.composeTrackInfoText(this.audioplayer);
    this.audioplayer.showingTrackInfo = true;
    this.audioplayer.showDialog(2);
  }
}
