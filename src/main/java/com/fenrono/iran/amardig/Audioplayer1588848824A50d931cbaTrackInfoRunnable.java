/*
 * Runnable that shows dialog 2 using only the item's title and path. It removes dialog 3, then
 * calls dropTrackInfoRequest and removeTrackInfoDialog before assigning. Artist, album, genre and
 * note become empty strings, then it composes the text and sets showingTrackInfo.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588848824A50d931cbaTrackInfoRunnable implements Runnable {
  final Audioplayer_1588848824_a50d931cba outer;
  final AudioItem item;

  Audioplayer1588848824A50d931cbaTrackInfoRunnable(Audioplayer_1588848824_a50d931cba activity, AudioItem item) {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Audioplayer_1588848824_a50d931cba.dropTrackInfoRequest(this.outer);
    Audioplayer_1588848824_a50d931cba.removeTrackInfoDialog(this.outer);

    this.outer.infoTitle = this.item.title;
    this.outer.infoArtist = "";
    this.outer.infoAlbum = "";
    this.outer.infoGenre = "";
    this.outer.infoNote = "";

    this.outer.infoPath = this.item.location;
    Audioplayer_1588848824_a50d931cba.composeTrackInfoText(this.outer);
    this.outer.showingTrackInfo = true;
    this.outer.showDialog(2);
  }
}
