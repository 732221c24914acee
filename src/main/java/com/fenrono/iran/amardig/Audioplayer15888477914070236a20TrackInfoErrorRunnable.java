/*
 * Runnable for a failed track-info lookup. It removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string; no dialog fields are touched.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer15888477914070236a20TrackInfoErrorRunnable implements Runnable {
final Audioplayer_1588847791_4070236a20 outer;
Audioplayer15888477914070236a20TrackInfoErrorRunnable(Audioplayer_1588847791_4070236a20 activity) {
outer = activity;
}
@Override
public final void run() {
outer.removeDialog(3);
Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
.show();
}
}
