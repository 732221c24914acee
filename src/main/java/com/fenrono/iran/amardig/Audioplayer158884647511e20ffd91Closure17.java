package com.fenrono.iran.amardig;

final class Audioplayer158884647511e20ffd91Closure17
	implements TrackInfoCallback
{

	final Audioplayer_1588846475_11e20ffd91 audioplayer;
	final AudioItem item;

	Audioplayer158884647511e20ffd91Closure17(Audioplayer_1588846475_11e20ffd91 audioplayer
			, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		audioplayer.removeDialog(3);
		Audioplayer_1588846475_11e20ffd91.access$5300(audioplayer);
		audioplayer.infoTitle = item.title;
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
		Audioplayer_1588846475_11e20ffd91.access$5100(audioplayer);
		audioplayer.trackInfoShown = true;
		Audioplayer_1588846475_11e20ffd91.access$5500(audioplayer);
		audioplayer.showDialog(2);
	}
}
