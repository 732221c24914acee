/*
 * Runnable that opens the track-info dialog for one AudioItem without fetched info, filling the
 * player's track fields with blanks plus the item's location and description, then showing dialog
 * 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884598353c163d738TrackInfoRunnable implements Runnable {
	final Audioplayer_1588845983_53c163d738 audioplayer;
	final AudioItem item;

	Audioplayer158884598353c163d738TrackInfoRunnable(Audioplayer_1588845983_53c163d738 audioplayer,
			AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Audioplayer_1588845983_53c163d738.dropTrackInfoRequest(audioplayer);
		// The old track-info dialog is removed here before the fields change, whereas the listener
		// removes it after composing the text.
		Audioplayer_1588845983_53c163d738.removeTrackInfoDialog(audioplayer);
		audioplayer.trackLocation = item.location;
		audioplayer.trackTitle = "";
		audioplayer.trackArtist = "";
		audioplayer.trackAlbum = "";
		audioplayer.trackImage = "";
		audioplayer.trackDescription = item.description;
		Audioplayer_1588845983_53c163d738.composeTrackInfoText(audioplayer);
		audioplayer.trackInfoLoaded = true;
		audioplayer.showDialog(2);
	}
}
