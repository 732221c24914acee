/*
 * Bridges a track fetch back to the player activity: a fetched track goes with its audio item to
 * the player's playTrack, while a failed fetch only stores its message in the player's
 * fetchErrorMessage, and only for the two listed codes.
 */
package com.fenrono.iran.amardig;

final class AudioplayerItemCallback
	implements TrackFetcher.FetchListener
{
	final Audioplayer_1588848904_83b8935334 outer;
	final AudioItem item;

	AudioplayerItemCallback(Audioplayer_1588848904_83b8935334 outer, AudioItem item)
	{
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackFetched(Track track)
	{
		Audioplayer_1588848904_83b8935334.playTrack(this.outer, this.item, track);
	}

	@Override
	public final void onError(String message, int code)
	{
		// Only the error codes -3 and -1 keep their message.
		if ((code == TrackFetcher.ERROR_NO_ENTRY) || (code == TrackFetcher.ERROR_IO))
			this.outer.fetchErrorMessage = message;
	}
}
