/*
 * Handles a track-info result for one AudioItem: it closes dialog 3, drops the pending request,
 * copies the info into the player's track fields, composes the info text and opens dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884598353c163d738TrackInfoListener implements TrackInfoCallback {
	final Audioplayer_1588845983_53c163d738 audioplayer;
	final AudioItem item;

	Audioplayer158884598353c163d738TrackInfoListener(Audioplayer_1588845983_53c163d738 audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audioplayer.removeDialog(3);
		Audioplayer_1588845983_53c163d738.dropTrackInfoRequest(audioplayer);
		audioplayer.trackLocation = item.location;
		// A null result still opens the dialog, with title, artist and album blank; the title here
		// comes from the info, not the item.
		if (trackInfo != null) {
			audioplayer.trackTitle = trackInfo.title;
			audioplayer.trackArtist = trackInfo.artist;
			audioplayer.trackAlbum = trackInfo.album;
		} else {
			audioplayer.trackTitle = "";
			audioplayer.trackArtist = "";
			audioplayer.trackAlbum = "";
		}
		audioplayer.trackImage = "";
		audioplayer.trackDescription = item.description;
		Audioplayer_1588845983_53c163d738.composeTrackInfoText(audioplayer);
		audioplayer.trackInfoLoaded = true;
		Audioplayer_1588845983_53c163d738.removeTrackInfoDialog(audioplayer);
		audioplayer.showDialog(2);
	}
}
