/*
 * Handles the outcome of fetching one list item's track for Audioplayer_1588849161_e6d2b753fb. A
 * fetched track goes, with its item, to the activity's static playTrack, and an error message is
 * kept in the activity's trackError field.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849161E6d2b753fbItemCallback implements TrackFetcher.FetchListener
{
    final Audioplayer_1588849161_e6d2b753fb activity;
    final AudioItem item;

    @Override
    public final void onTrackFetched(Track track)
    {
        Audioplayer_1588849161_e6d2b753fb.playTrack(activity, item, track);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only the no-entry and I/O codes store the message; any other code leaves trackError as
        // it was.
        if (code == TrackFetcher.ERROR_NO_ENTRY)
        {
            activity.trackError = message;
        } else
        if (code == TrackFetcher.ERROR_IO)
        {
            activity.trackError = message;
        }
    }

    Audioplayer1588849161E6d2b753fbItemCallback(Audioplayer_1588849161_e6d2b753fb activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
