/*
 * Passes a fetched track, with its item, to the activity's static playTrack. On an error with the
 * no-entry or I/O code it keeps the message in fetchErrorMessage; other codes leave that field
 * unchanged.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849222A1a0b06da6ItemCallback implements TrackFetcher.FetchListener {
  final Audioplayer_1588849222_a1a0b06da6 activity;
  
  final AudioItem item;
  
  Audioplayer1588849222A1a0b06da6ItemCallback(Audioplayer_1588849222_a1a0b06da6 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackFetched(Track track) {
    Audioplayer_1588849222_a1a0b06da6.playTrack(this.activity, this.item, track);
  }
  
  @Override
  public final void onError(String message, int code) {
    if (code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO)
      this.activity.fetchErrorMessage = message; 
  }
}
