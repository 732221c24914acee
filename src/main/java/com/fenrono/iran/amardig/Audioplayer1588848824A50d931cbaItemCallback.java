/*
 * Fetch listener for one audio item. A fetched track goes with the captured item to playTrack.
 * onError keeps the message in lastFetchError for the two listed types.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588848824A50d931cbaItemCallback implements TrackFetcher.FetchListener {
  final Audioplayer_1588848824_a50d931cba outer;
  final AudioItem item;

  Audioplayer1588848824A50d931cbaItemCallback(Audioplayer_1588848824_a50d931cba activity, AudioItem item) {
    this.outer = activity;
    this.item = item;
  }

  @Override
  public final void onTrackFetched(Track track) {
    Audioplayer_1588848824_a50d931cba.playTrack(this.outer, this.item, track);
  }

  @Override
  public final void onError(String error, int errorType) {
    // only these error types keep their message
    switch(errorType) {
      // Both cases fall through to the same assignment; the empty default leaves any earlier error
      // in place.
      case TrackFetcher.ERROR_NO_ENTRY:
      case TrackFetcher.ERROR_IO:
        this.outer.lastFetchError = error;
      default:
    }
  }
}
