/*
 * Runnable that opens dialog 2 for one AudioItem with no fetched info: artist, album, year and
 * comment become empty, and title and URL come from the item.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884647511e20ffd91TrackInfoRunnable
	implements Runnable
{

	final Audioplayer_1588846475_11e20ffd91 audioplayer;
	final AudioItem item;

	Audioplayer158884647511e20ffd91TrackInfoRunnable(Audioplayer_1588846475_11e20ffd91 audioplayer
			, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Audioplayer_1588846475_11e20ffd91.dropTrackInfoRequest(audioplayer);
		// The old track-info dialog is removed here before the fields change, unlike the listener,
		// which removes it after composing.
		Audioplayer_1588846475_11e20ffd91.removeTrackInfoDialog(audioplayer);
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoYear = "";
		audioplayer.infoComment = "";
		audioplayer.infoUrl = item.location;
		Audioplayer_1588846475_11e20ffd91.composeTrackInfoText(audioplayer);
		audioplayer.trackInfoShown = true;
		audioplayer.showDialog(2);
	}
}
