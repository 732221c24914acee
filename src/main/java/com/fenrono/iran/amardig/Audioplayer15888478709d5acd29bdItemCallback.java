/*
 * Fetch listener for one audio item. A fetched track is sent with the captured item to the
 * activity's static playTrack. An error's message is written to lastErrorMessage only for the
 * no-entry and I/O codes; any other code leaves the stored message as it was.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888478709d5acd29bdItemCallback implements TrackFetcher.FetchListener {
    final Audioplayer_1588847870_9d5acd29bd outer;

    final AudioItem item;

    Audioplayer15888478709d5acd29bdItemCallback(Audioplayer_1588847870_9d5acd29bd activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588847870_9d5acd29bd.playTrack(this.outer, this.item, track);
    }

    @Override
    public final void onError(String message, int code) {
        // only these error codes are remembered
        if (code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO)
            this.outer.lastErrorMessage = message;
    }
}
