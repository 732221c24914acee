package com.fenrono.iran.amardig;

final class Audioplayer1588849161E6d2b753fbClosure16 implements TrackFetcher.FetchListener
{
    final Audioplayer_1588849161_e6d2b753fb activity;
    final AudioItem item;

    @Override
    public final void onTrackFetched(Track track)
    {
        Audioplayer_1588849161_e6d2b753fb.access$3300(activity, item, track);
    }

    @Override
    public final void onError(String s, int k)
    {
        if (k == -3)
        {
            activity.trackError = s;
        } else
        if (k == -1)
        {
            activity.trackError = s;
        }
    }

    Audioplayer1588849161E6d2b753fbClosure16(Audioplayer_1588849161_e6d2b753fb activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
