/*
 * Passes the outcome of a TrackFetcher request for one AudioItem back to its player, playing a
 * fetched track through the player's static playTrack.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884598353c163d738ItemCallback implements TrackFetcher.FetchListener {
	final Audioplayer_1588845983_53c163d738 audioplayer;
	final AudioItem item;

	Audioplayer158884598353c163d738ItemCallback(Audioplayer_1588845983_53c163d738 audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackFetched(final Track track) {
		Audioplayer_1588845983_53c163d738.playTrack(audioplayer, item, track);
	}

	@Override
	public final void onError(String message, int code) {
		// Only these two codes keep the message; any other code leaves errorMessage as it was.
		if (code == TrackFetcher.ERROR_NO_ENTRY || code == TrackFetcher.ERROR_IO) {
			audioplayer.errorMessage = message;
		}
	}
}
