/*
 * Returns a TrackFetcher result for one AudioItem to its player: a fetched track goes with the
 * item to the player's static playTrack, and for ERROR_NO_ENTRY or ERROR_IO the message is left in
 * errorMessage.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846361093760b47cItemCallback implements TrackFetcher.FetchListener {
    final Audioplayer_1588846361_093760b47c player;
    final AudioItem item;

    Audioplayer1588846361093760b47cItemCallback(Audioplayer_1588846361_093760b47c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846361_093760b47c.playTrack(player, item, track);
    }

    /**
     * Other codes change nothing, so errorMessage can still hold an earlier failure's text.
     */
    @Override
    public final void onError(String message, int errorCode) {
        // only these error codes keep the message
        if (errorCode == TrackFetcher.ERROR_NO_ENTRY || errorCode == TrackFetcher.ERROR_IO) {
            player.errorMessage = message;
        }
    }
}
