package com.fenrono.iran.amardig;

final class Audioplayer15888478709d5acd29bdClosure16 implements TrackFetcher.FetchListener {
    final Audioplayer_1588847870_9d5acd29bd outer;

    final AudioItem item;

    Audioplayer15888478709d5acd29bdClosure16(Audioplayer_1588847870_9d5acd29bd activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588847870_9d5acd29bd.access$3300(this.outer, this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // only these error codes are remembered
        if (code == -3 || code == -1)
            this.outer.lastErrorMessage = message;
    }
}
