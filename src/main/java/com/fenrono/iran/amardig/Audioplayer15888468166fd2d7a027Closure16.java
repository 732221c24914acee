package com.fenrono.iran.amardig;

final class Audioplayer15888468166fd2d7a027Closure16 implements TrackFetcher.FetchListener {
    final Audioplayer_1588846816_6fd2d7a027 audioplayer;
    final AudioItem item;

    Audioplayer15888468166fd2d7a027Closure16(Audioplayer_1588846816_6fd2d7a027 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846816_6fd2d7a027.access$3300(audioplayer, item, track);
    }

    @Override
    public final void onError(final String message, final int function) {
        if (function == -3 || function == -1) {
            audioplayer.trackInfoMessage = message;
        }
    }
}
