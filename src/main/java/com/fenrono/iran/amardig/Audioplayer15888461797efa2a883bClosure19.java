package com.fenrono.iran.amardig;

import android.widget.Toast;

final class Audioplayer15888461797efa2a883bClosure19 implements Runnable {
    final Audioplayer_1588846179_7efa2a883b this$0;

    Audioplayer15888461797efa2a883bClosure19(Audioplayer_1588846179_7efa2a883b player) {
        this.this$0 = player;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
