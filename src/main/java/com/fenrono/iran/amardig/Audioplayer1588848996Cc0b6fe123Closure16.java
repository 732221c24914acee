package com.fenrono.iran.amardig;

final class Audioplayer1588848996Cc0b6fe123Closure16
    implements TrackFetcher.FetchListener
{

    Audioplayer1588848996Cc0b6fe123Closure16(Audioplayer_1588848996_cc0b6fe123 audioplayer_1588848996_cc0b6fe123, AudioItem audioitem)
    {
        owner = audioplayer_1588848996_cc0b6fe123;
        item = audioitem;
    }

    @Override
    public final void onTrackFetched(Track track)
    {
        Audioplayer_1588848996_cc0b6fe123.access$3300(owner, item, track);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            owner.errorMessage = s;
        }
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
    final AudioItem item;
}
