package com.fenrono.iran.amardig;

final class Audioplayer15888477914070236a20Closure16 implements TrackFetcher.FetchListener {
  final Audioplayer_1588847791_4070236a20 outer;
  final AudioItem item;
  
  Audioplayer15888477914070236a20Closure16(Audioplayer_1588847791_4070236a20 activity, AudioItem audioItem) {
    outer = activity;
    item = audioItem;
  }
  
  @Override
  public final void onTrackFetched(Track result) {
    Audioplayer_1588847791_4070236a20.access$3300(outer, item, result);
  }


  @Override
  public final void onError(String result, int status) {
    if(status == -3 || status == -1) {
      outer.errorMessage = result;
    }
  }
}
