/*
 * Forwards the outcome of a TrackFetcher request for one AudioItem to its owner, handing a fetched
 * track to the owner's static playTrack.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888460830200d46468ItemCallback implements TrackFetcher.FetchListener {
    final Audioplayer_1588846083_0200d46468 owner;
    final AudioItem item;

    Audioplayer15888460830200d46468ItemCallback(Audioplayer_1588846083_0200d46468 owner, AudioItem item) {
	this.owner = owner;
	this.item = item;
    }

    @Override
    public
    final
    void onError(String message, int code) {
	// Only ERROR_NO_ENTRY and ERROR_IO store the message; other codes leave fetchErrorMessage
	// holding whatever it last held.
	if(code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO)
		owner.fetchErrorMessage = message;
    }

    @Override
    public
    final
    void onTrackFetched(Track track) {
	Audioplayer_1588846083_0200d46468.playTrack(owner, item, track);
    }

}
