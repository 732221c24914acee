/*
 * Passes a TrackFetcher result for one AudioItem back to its player; a fetched track goes with the
 * item to the player's static playTrack.
 */
package com.fenrono.iran.amardig;

final class Audioplayer158884647511e20ffd91ItemCallback
	implements TrackFetcher.FetchListener
{

	final Audioplayer_1588846475_11e20ffd91 audioplayer;
	final AudioItem item;

	Audioplayer158884647511e20ffd91ItemCallback(Audioplayer_1588846475_11e20ffd91 audioplayer
			, AudioItem item)
	{
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackFetched(Track track)
	{
		Audioplayer_1588846475_11e20ffd91.playTrack(audioplayer, item, track);
	}

	@Override
	public final void onError(String errorMsg, int errorCode)
	{
		// ERROR_NO_ENTRY falls through to the ERROR_IO case to store the message; any other code
		// matches no case and leaves fetchErrorMessage unchanged.
		switch (errorCode)
		{
		case TrackFetcher.ERROR_NO_ENTRY: 
		case TrackFetcher.ERROR_IO: 
			audioplayer.fetchErrorMessage = errorMsg;
			break;
		}
	}
}
