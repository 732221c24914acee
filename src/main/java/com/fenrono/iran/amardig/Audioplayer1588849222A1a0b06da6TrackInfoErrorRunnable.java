/*
 * On a failed track info read, removes the activity's dialog 3 and shows a long toast with the
 * unable-to-get-track-info string.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588849222A1a0b06da6TrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1588849222_a1a0b06da6 activity;
  
  Audioplayer1588849222A1a0b06da6TrackInfoErrorRunnable(Audioplayer_1588849222_a1a0b06da6 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
