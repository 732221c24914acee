package com.fenrono.iran.amardig;

/**
 * Listener for fetching a track of the selected audio item; stores the
 * message of certain errors in the activity.
 */
final class Audioplayer1588846893A6a0e2e3b5Closure16 implements TrackFetcher.FetchListener {
    final Audioplayer_1588846893_a6a0e2e3b5 activity;
    // The selected audio item.
    final AudioItem item;


    Audioplayer1588846893A6a0e2e3b5Closure16(Audioplayer_1588846893_a6a0e2e3b5 audioplayer, AudioItem audioitem) {
        super();
        activity = audioplayer;
        item = audioitem;
    }


    @Override
    public final void onTrackFetched(Track track) {
        Audioplayer_1588846893_a6a0e2e3b5.access$3300(activity, item, track);
    }


    @Override
    public final void onError(String s, int i) {
        switch (i) {
            default:
                break;

            case -1:
            case -3:
                activity.fetchErrorMessage = s;
                break;
        }
    }

}
