/*
 * Fetch listener for one audio item. onTrackFetched hands the track and the item captured at
 * construction to the static playTrack. onError stores the message in errorMessage only for the
 * no-entry or I/O codes; every other code is ignored.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588848996Cc0b6fe123ItemCallback
    implements TrackFetcher.FetchListener
{

    Audioplayer1588848996Cc0b6fe123ItemCallback(Audioplayer_1588848996_cc0b6fe123 audioplayer, AudioItem audioitem)
    {
        owner = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackFetched(Track track)
    {
        Audioplayer_1588848996_cc0b6fe123.playTrack(owner, item, track);
    }

    @Override
    public final void onError(String message, int code)
    {
        if (code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO)
        {
            owner.errorMessage = message;
        }
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
    final AudioItem item;
}
