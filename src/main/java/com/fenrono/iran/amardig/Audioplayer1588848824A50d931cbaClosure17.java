package com.fenrono.iran.amardig;

final class Audioplayer1588848824A50d931cbaClosure17 implements TrackInfoCallback {
  final Audioplayer_1588848824_a50d931cba outer;
  final AudioItem item;

  Audioplayer1588848824A50d931cbaClosure17(Audioplayer_1588848824_a50d931cba activity, AudioItem item) {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.outer.removeDialog(3);
    Audioplayer_1588848824_a50d931cba.access$5300(this.outer);
    this.outer.infoTitle = this.item.title;
    if(info != null) {
      this.outer.infoArtist = info.artist;
      this.outer.infoAlbum = info.album;
      this.outer.infoDetails = info.genre;
    } else {
      this.outer.infoArtist = "";
      this.outer.infoAlbum = "";
      this.outer.infoDetails = "";
    }

    this.outer.infoNote = "";
    this.outer.infoPath = this.item.location;
    Audioplayer_1588848824_a50d931cba.access$5100(this.outer);

    this.outer.showingTrackInfo = true;
    Audioplayer_1588848824_a50d931cba.access$5500(this.outer);
    this.outer.showDialog(2);
  }
}
