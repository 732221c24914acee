/*
 * Fetch listener for one activity and audio item. onTrackFetched forwards the track with the
 * captured item to playTrack. onError saves the message in errorMessage only for the no-entry or
 * I/O codes and ignores all others.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888477914070236a20ItemCallback implements TrackFetcher.FetchListener {
  final Audioplayer_1588847791_4070236a20 outer;
  final AudioItem item;
  
  Audioplayer15888477914070236a20ItemCallback(Audioplayer_1588847791_4070236a20 activity, AudioItem audioItem) {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void onTrackFetched(Track track) {
    Audioplayer_1588847791_4070236a20.playTrack(outer, item, track);
  }


  @Override
  public final void onError(String message, int code) {
    if(code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO) {
      outer.errorMessage = message;
    }
  }
}
