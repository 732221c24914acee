/*
 * Callback that fills the player's track-info fields from a TrackInfo result and then opens dialog
 * 2. It first removes dialog 3 and drops the pending request. It then takes the title and location
 * from the audio item, and the artist, album and year from the result, using empty strings when
 * the result is null. Finally it composes the info text and marks the info as showing before the
 * dialog is shown.
 */
package com.fenrono.iran.amardig;

final class AudioplayerTrackInfoListener
	implements TrackInfoCallback
{
	final Audioplayer_1588848904_83b8935334 outer;
	final AudioItem item;

	AudioplayerTrackInfoListener(Audioplayer_1588848904_83b8935334 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		this.outer.removeDialog(3);
		Audioplayer_1588848904_83b8935334.dropTrackInfoRequest(this.outer);
		this.outer.infoTitle = item.title;
		if (trackInfo != null)
		{
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoYear = trackInfo.year;
		}
		else
		{
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoYear = "";
		}
		this.outer.infoComment = "";
		this.outer.infoLocation = item.location;
		Audioplayer_1588848904_83b8935334.composeTrackInfoText(this.outer);
		this.outer.showingTrackInfo = true;
		Audioplayer_1588848904_83b8935334.removeTrackInfoDialog(this.outer);
		this.outer.showDialog(2);
	}
}
