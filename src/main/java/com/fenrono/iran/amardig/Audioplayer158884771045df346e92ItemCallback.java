/*
 * Fetch listener bound to one activity and one audio item. A fetched track is passed with that
 * item to the static playTrack. An error message is stored in fetchErrorMessage only for the
 * no-entry or I/O codes; any other code leaves it unchanged.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884771045df346e92ItemCallback implements TrackFetcher.FetchListener
{
    
    Audioplayer158884771045df346e92ItemCallback(Audioplayer_1588847710_45df346e92 audioplayer, AudioItem audioitem)
    {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackFetched(Track track)
    {
        Audioplayer_1588847710_45df346e92.playTrack(outer, item, track);
    }

    @Override
    public final void onError(String message, int code)
    {
        if(code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO)
            outer.fetchErrorMessage = message;
    }

    /**
     * The activity that receives playback and error messages, set once in the constructor.
     */
    final Audioplayer_1588847710_45df346e92 outer;
    final AudioItem item;
}
