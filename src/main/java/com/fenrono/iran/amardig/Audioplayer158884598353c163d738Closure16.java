package com.fenrono.iran.amardig;

final class Audioplayer158884598353c163d738Closure16 implements TrackFetcher.FetchListener {
	final Audioplayer_1588845983_53c163d738 audioplayer;
	final AudioItem item;

	Audioplayer158884598353c163d738Closure16(Audioplayer_1588845983_53c163d738 audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackFetched(final Track track) {
		Audioplayer_1588845983_53c163d738.access$3300(audioplayer, item, track);
	}

	@Override
	public final void onError(String message, int status) {
		if (status == -3 || status == -1) {
			audioplayer.errorMessage = message;
		}
	}
}
