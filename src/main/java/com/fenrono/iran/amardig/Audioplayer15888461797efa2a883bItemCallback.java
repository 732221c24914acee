/*
 * Routes a TrackFetcher result for one AudioItem back to its activity, handing a fetched track
 * with the item to the activity's static playTrack.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888461797efa2a883bItemCallback implements TrackFetcher.FetchListener {
    final Audioplayer_1588846179_7efa2a883b activity;
    final AudioItem item;

    Audioplayer15888461797efa2a883bItemCallback(Audioplayer_1588846179_7efa2a883b player, AudioItem item) {
        this.activity = player;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846179_7efa2a883b.playTrack(this.activity, this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // Only ERROR_NO_ENTRY and ERROR_IO record the message; other codes leave errorMessage as
        // it was.
        if ((code == TrackFetcher.ERROR_NO_ENTRY) || (code == TrackFetcher.ERROR_IO))
            this.activity.errorMessage = message;
    }
}
