package com.fenrono.iran.amardig;

/**
 * Listener for fetching a track of the selected audio item; stores the
 * message of certain errors in the activity.
 */
final class Audioplayer1588846893A6a0e2e3b5ItemCallback implements TrackFetcher.FetchListener {
    final Audioplayer_1588846893_a6a0e2e3b5 activity;
    // The selected audio item.
    final AudioItem item;


    Audioplayer1588846893A6a0e2e3b5ItemCallback(Audioplayer_1588846893_a6a0e2e3b5 audioplayer, AudioItem audioitem) {
        super();
        activity = audioplayer;
        item = audioitem;
    }


    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846893_a6a0e2e3b5.playTrack(activity, item, track);
    }


    @Override
    public final void onError(String message, int code) {
        // Every code other than ERROR_IO and ERROR_NO_ENTRY is ignored. A stored message is never
        // cleared here, so it may belong to an earlier fetch.
        switch (code) {
            default:
                break;

            case TrackFetcher.ERROR_IO:
            case TrackFetcher.ERROR_NO_ENTRY:
                activity.fetchErrorMessage = message;
                break;
        }
    }

}
