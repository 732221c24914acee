package com.fenrono.iran.amardig;

final class Audioplayer158884771045df346e92Closure16 implements TrackFetcher.FetchListener
{
    
    Audioplayer158884771045df346e92Closure16(Audioplayer_1588847710_45df346e92 audioplayer, AudioItem audioitem)
    {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackFetched(Track metadata)
    {
        Audioplayer_1588847710_45df346e92.access$3300(outer, item, metadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        if(i == -3 || i == -1)
            outer.statusMessage = s;
    }

    final Audioplayer_1588847710_45df346e92 outer;
    final AudioItem item;
}
