/*
 * Runnable for a failed track-info lookup. It removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info text, leaving the info fields unchanged.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588848824A50d931cbaTrackInfoErrorRunnable implements Runnable {
  final Audioplayer_1588848824_a50d931cba outer;

  Audioplayer1588848824A50d931cbaTrackInfoErrorRunnable(Audioplayer_1588848824_a50d931cba activity) {
    this.outer = activity;
  }

  @Override
  public final void run() {
    this.outer.removeDialog(3);
    Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
