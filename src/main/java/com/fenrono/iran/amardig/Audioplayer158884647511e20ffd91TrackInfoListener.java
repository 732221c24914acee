/*
 * Handles a track-info result for one AudioItem: it clears dialog 3 and the pending request,
 * writes title and URL from the item and artist, album and year from the info, composes the text
 * and opens dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884647511e20ffd91TrackInfoListener
	implements TrackInfoCallback
{

	final Audioplayer_1588846475_11e20ffd91 audioplayer;
	final AudioItem item;

	Audioplayer158884647511e20ffd91TrackInfoListener(Audioplayer_1588846475_11e20ffd91 audioplayer
			, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		audioplayer.removeDialog(3);
		Audioplayer_1588846475_11e20ffd91.dropTrackInfoRequest(audioplayer);
		audioplayer.infoTitle = item.title;
		// A null info gives empty artist, album and year instead of failing.
		if (trackInfo != null)
		{
			audioplayer.infoArtist = trackInfo.artist;
			audioplayer.infoAlbum = trackInfo.album;
			audioplayer.infoYear = trackInfo.year;
		} else
		{
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoYear = "";
		}
		audioplayer.infoComment = "";
		audioplayer.infoUrl = item.location;
		Audioplayer_1588846475_11e20ffd91.composeTrackInfoText(audioplayer);
		audioplayer.trackInfoShown = true;
		Audioplayer_1588846475_11e20ffd91.removeTrackInfoDialog(audioplayer);
		audioplayer.showDialog(2);
	}
}
