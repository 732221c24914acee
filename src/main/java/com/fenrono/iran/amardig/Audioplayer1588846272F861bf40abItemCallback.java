/*
 * Carries a TrackFetcher result for one AudioItem back to its player, where a fetched track is
 * played through the player's static playTrack.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846272F861bf40abItemCallback implements TrackFetcher.FetchListener {
    final Audioplayer_1588846272_f861bf40ab player;
    final AudioItem audioItem;

    Audioplayer1588846272F861bf40abItemCallback(Audioplayer_1588846272_f861bf40ab audioplayer, AudioItem audioItem) {
        this.player = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onError(String message, int code) {
        // fetchMessage is stored only for these two codes; any other code is ignored and the
        // earlier text stays.
        if (code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO) {
            this.player.fetchMessage = message;
        }
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846272_f861bf40ab.playTrack(this.player, this.audioItem, track);
    }
}
