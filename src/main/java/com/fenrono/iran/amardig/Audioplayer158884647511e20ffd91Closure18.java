package com.fenrono.iran.amardig;

final class Audioplayer158884647511e20ffd91Closure18
	implements Runnable
{

	final Audioplayer_1588846475_11e20ffd91 audioplayer;
	final AudioItem item;

	Audioplayer158884647511e20ffd91Closure18(Audioplayer_1588846475_11e20ffd91 audioplayer
			, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		audioplayer.removeDialog(3);
		Audioplayer_1588846475_11e20ffd91.access$5300(audioplayer);
		Audioplayer_1588846475_11e20ffd91.access$5500(audioplayer);
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoYear = "";
		audioplayer.infoComment = "";
		audioplayer.infoUrl = item.location;
		Audioplayer_1588846475_11e20ffd91.access$5100(audioplayer);
		audioplayer.trackInfoShown = true;
		audioplayer.showDialog(2);
	}
}
