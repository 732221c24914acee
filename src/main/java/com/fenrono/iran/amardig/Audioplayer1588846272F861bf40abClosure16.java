package com.fenrono.iran.amardig;

final class Audioplayer1588846272F861bf40abClosure16 implements TrackFetcher.FetchListener {
    final Audioplayer_1588846272_f861bf40ab player;
    final AudioItem audioItem;

    Audioplayer1588846272F861bf40abClosure16(Audioplayer_1588846272_f861bf40ab audioplayer_1588846272_f861bf40ab, AudioItem audioItem) {
        this.player = audioplayer_1588846272_f861bf40ab;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(String str, int i) {
        if (i == -3 || i == -1) {
            this.player.fetchMessage = str;
        }
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846272_f861bf40ab.access$3300(this.player, this.audioItem, track);
    }
}
