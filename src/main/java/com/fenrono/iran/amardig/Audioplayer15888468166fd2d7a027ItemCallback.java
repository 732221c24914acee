/*
 * Fetch listener for one audio item. A fetched track goes, with the item captured at construction,
 * to the activity's static playTrack. Error messages are kept in fetchErrorMessage only for the
 * no-entry and I/O codes.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888468166fd2d7a027ItemCallback implements TrackFetcher.FetchListener {
    final Audioplayer_1588846816_6fd2d7a027 audioplayer;
    final AudioItem item;

    Audioplayer15888468166fd2d7a027ItemCallback(Audioplayer_1588846816_6fd2d7a027 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846816_6fd2d7a027.playTrack(audioplayer, item, track);
    }

    @Override
    public final void onError(final String message, final int code) {
        // Any other code is ignored, so a message stored by an earlier error stays in place.
        if (code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO) {
            audioplayer.fetchErrorMessage = message;
        }
    }
}
