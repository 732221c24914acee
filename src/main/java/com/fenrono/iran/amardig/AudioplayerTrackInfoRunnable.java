/*
 * Runnable that opens the track-info dialog using only what the audio item itself holds. It clears
 * dialog 3, the pending request and the old info dialog, sets the title and location, blanks the
 * artist, album, year and comment fields, composes the text, marks the info as showing and shows
 * dialog 2.
 */
package com.fenrono.iran.amardig;

final class AudioplayerTrackInfoRunnable
	implements Runnable
{
	final Audioplayer_1588848904_83b8935334 outer;
	final AudioItem item;

	AudioplayerTrackInfoRunnable(final Audioplayer_1588848904_83b8935334 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.outer.removeDialog(3);
		Audioplayer_1588848904_83b8935334.dropTrackInfoRequest(this.outer);
		Audioplayer_1588848904_83b8935334.removeTrackInfoDialog(this.outer);
		this.outer.infoTitle = item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoYear = "";
		this.outer.infoComment = "";
		this.outer.infoLocation = item.location;
		Audioplayer_1588848904_83b8935334.composeTrackInfoText(this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
