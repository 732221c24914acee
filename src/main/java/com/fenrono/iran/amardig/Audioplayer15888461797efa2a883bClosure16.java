package com.fenrono.iran.amardig;

final class Audioplayer15888461797efa2a883bClosure16 implements TrackFetcher.FetchListener {
    final Audioplayer_1588846179_7efa2a883b this$0;
    final AudioItem val$item;

    Audioplayer15888461797efa2a883bClosure16(Audioplayer_1588846179_7efa2a883b player, AudioItem item) {
        this.this$0 = player;
        this.val$item = item;
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846179_7efa2a883b.access$3300(this.this$0, this.val$item, track);
    }

    @Override
    public final void onError(String message, int code) {
        if ((code == -3) || (code == -1))
            this.this$0.errorMessage = message;
    }
}
