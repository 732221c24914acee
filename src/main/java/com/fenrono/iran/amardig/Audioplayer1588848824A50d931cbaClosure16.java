package com.fenrono.iran.amardig;

final class Audioplayer1588848824A50d931cbaClosure16 implements TrackFetcher.FetchListener {
  final Audioplayer_1588848824_a50d931cba outer;
  final AudioItem item;

  Audioplayer1588848824A50d931cbaClosure16(Audioplayer_1588848824_a50d931cba activity, AudioItem item) {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackFetched(Track data) {
    Audioplayer_1588848824_a50d931cba.access$3300(this.outer, this.item, data);
  }

  @Override
  public final void onError(String error, int errorType) {
    // only these error types keep their message
    switch(errorType) {
      case -3:
      case -1:
        this.outer.lastFetchError = error;
      default:
    }
  }
}
