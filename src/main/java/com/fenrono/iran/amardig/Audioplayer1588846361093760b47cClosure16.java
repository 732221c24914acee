package com.fenrono.iran.amardig;

final class Audioplayer1588846361093760b47cClosure16 implements TrackFetcher.FetchListener {
    final Audioplayer_1588846361_093760b47c player;
    final AudioItem item;

    Audioplayer1588846361093760b47cClosure16(Audioplayer_1588846361_093760b47c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(Track result) {
        Audioplayer_1588846361_093760b47c.access$3300(player, item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // only these error codes keep the message
        if (errorCode == -3 || errorCode == -1) {
            player.errorMessage = message;
        }
    }
}
