/*
 * Callback that fills the activity's info fields for one item and opens dialog 2. It removes
 * dialog 3 and calls dropTrackInfoRequest. Title and path come from the item; artist, album and
 * genre come from the result, and the note is emptied. It then composes the text, sets
 * showingTrackInfo and calls removeTrackInfoDialog.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588848824A50d931cbaTrackInfoListener implements TrackInfoCallback {
  final Audioplayer_1588848824_a50d931cba outer;
  final AudioItem item;

  Audioplayer1588848824A50d931cbaTrackInfoListener(Audioplayer_1588848824_a50d931cba activity, AudioItem item) {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.outer.removeDialog(3);
    Audioplayer_1588848824_a50d931cba.dropTrackInfoRequest(this.outer);
    this.outer.infoTitle = this.item.title;
    // When info is null the three tag fields become empty strings and the dialog is shown anyway.
    if(info != null) {
      this.outer.infoArtist = info.artist;
      this.outer.infoAlbum = info.album;
      this.outer.infoGenre = info.genre;
    } else {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoGenre = "";
    }

    this.outer.infoNote = "";
    this.outer.infoPath = this.item.location;
    Audioplayer_1588848824_a50d931cba.composeTrackInfoText(this.outer);

    this.outer.showingTrackInfo = true;
    Audioplayer_1588848824_a50d931cba.removeTrackInfoDialog(this.outer);
    this.outer.showDialog(2);
  }
}
