/*
 * Runnable that opens dialog 2 with only the item's title and description. It removes dialog 3,
 * calls dropTrackInfoRequest and removeTrackInfoDialog, and clears track title, artist, album and
 * details. It then composes the text and sets trackInfoDialogRequested.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888477914070236a20TrackInfoRunnable implements Runnable {
final Audioplayer_1588847791_4070236a20 outer;
final AudioItem item;
Audioplayer15888477914070236a20TrackInfoRunnable(Audioplayer_1588847791_4070236a20 activity, AudioItem audioItem) {
outer = activity;
item = audioItem;
}
@Override
public final void run() {
outer.removeDialog(3);
Audioplayer_1588847791_4070236a20.dropTrackInfoRequest(outer);

Audioplayer_1588847791_4070236a20.removeTrackInfoDialog(outer);

outer.dialogItemTitle = item.title;
outer.dialogTrackTitle = "";
outer.dialogTrackArtist = "";
outer.dialogTrackAlbum = "";
outer.dialogTrackDetails = "";
outer.dialogItemDescription = item.description;
Audioplayer_1588847791_4070236a20.composeTrackInfoText(outer);
outer.trackInfoDialogRequested = true;
outer.showDialog(2);
}
}
