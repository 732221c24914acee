/*
 * Applies a track-info result for one AudioItem: dialog 3 and the pending request are cleared,
 * title and description come from the item, artist, album and genre from the info, then the text
 * is composed, showingTrackInfo set and dialog 2 opened.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846578E4905d2aedTrackInfoListener  implements TrackInfoCallback
{
  final Audioplayer_1588846578_e4905d2aed audioplayer;
  final AudioItem item;

  Audioplayer1588846578E4905d2aedTrackInfoListener(Audioplayer_1588846578_e4905d2aed audioplayer, AudioItem item)
  {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.audioplayer.removeDialog(3);
    Audioplayer_1588846578_e4905d2aed.dropTrackInfoRequest(this.audioplayer);
    this.audioplayer.trackTitle = this.item.title;
    // A null info blanks artist, album and genre, so the dialog opens with only the item's own
    // title and description.
    if (trackInfo != null)
    {
      this.audioplayer.trackArtist = trackInfo.artist;
      this.audioplayer.trackAlbum = trackInfo.album;
      this.audioplayer.trackGenre = trackInfo.genre;
    }
    else
    {
      this.audioplayer.trackArtist = "";
      this.audioplayer.trackAlbum = "";
      this.audioplayer.trackGenre = "";
    }
    // trackComment is always cleared, never taken from the info.
    this.audioplayer.trackComment = "";
    this.audioplayer.trackDescription = this.item.description;
    Audioplayer_1588846578_e4905d2aed.composeTrackInfoText(this.audioplayer);
    this.audioplayer.showingTrackInfo = true;
    Audioplayer_1588846578_e4905d2aed.removeTrackInfoDialog(this.audioplayer);
    this.audioplayer.showDialog(2);
  }
}
