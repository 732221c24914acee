/*
 * Callback that builds the details dialog for one item from a lookup result. The item gives
 * dialogItemTitle and dialogItemDescription. The result gives the track title, artist and album,
 * and dialogTrackDetails is cleared. It then composes the text, sets trackInfoDialogRequested,
 * calls removeTrackInfoDialog and opens dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888477914070236a20TrackInfoListener implements TrackInfoCallback {
final Audioplayer_1588847791_4070236a20 outer;
final AudioItem item;
Audioplayer15888477914070236a20TrackInfoListener(Audioplayer_1588847791_4070236a20 activity, AudioItem audioItem) {
outer = activity;
item = audioItem;
}


@Override
public final void onTrackInfo(final TrackInfo trackInfo) {
outer.removeDialog(3);

Audioplayer_1588847791_4070236a20.dropTrackInfoRequest(outer);

outer.dialogItemTitle = item.title;
// On a null result the three track fields become empty strings, so only the item's own title and
// description remain.
if(trackInfo != null) {
outer.dialogTrackTitle = trackInfo.title;
outer.dialogTrackArtist = trackInfo.artist;
outer.dialogTrackAlbum = trackInfo.album;
} else {
outer.dialogTrackTitle = "";
outer.dialogTrackArtist = "";
outer.dialogTrackAlbum = "";
}
outer.dialogTrackDetails = "";
outer.dialogItemDescription = item.description;
Audioplayer_1588847791_4070236a20.composeTrackInfoText(outer);
outer.trackInfoDialogRequested = true;
Audioplayer_1588847791_4070236a20.removeTrackInfoDialog(outer);
outer.showDialog(2);
}
}
