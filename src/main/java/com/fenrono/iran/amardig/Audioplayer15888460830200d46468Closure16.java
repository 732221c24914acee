package com.fenrono.iran.amardig;

final class Audioplayer15888460830200d46468Closure16 implements TrackFetcher.FetchListener {
    final Audioplayer_1588846083_0200d46468 owner;
    final AudioItem item;

    Audioplayer15888460830200d46468Closure16(Audioplayer_1588846083_0200d46468 owner, AudioItem item) {
	this.owner = owner;
	this.item = item;
    }

    @Override
    public
    final
    void onError(String message, int i) {
	if(i == -3 || i == -1)
		owner.fetchErrorMessage = message;
    }

    @Override
    public
    final
    void onTrackFetched(Track track) {
	Audioplayer_1588846083_0200d46468.access$3300(owner, item, track);
    }

}
