/*
 * Runnable for a failed track-info lookup. It removes the owner's dialog 3 and shows a long toast
 * with the unable_to_get_track_info string.
 */
package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer1588849071Cc7868e880TrackInfoErrorRunnable
  implements Runnable
{
  final Audioplayer_1588849071_cc7868e880 owner;
  
  Audioplayer1588849071Cc7868e880TrackInfoErrorRunnable(Audioplayer_1588849071_cc7868e880 audioplayer)
  {
    owner = audioplayer;
  }
  
  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
