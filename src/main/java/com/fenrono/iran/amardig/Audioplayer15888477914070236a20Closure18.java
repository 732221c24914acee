package com.fenrono.iran.amardig;

final class Audioplayer15888477914070236a20Closure18 implements Runnable {
final Audioplayer_1588847791_4070236a20 outer;
final AudioItem item;
Audioplayer15888477914070236a20Closure18(Audioplayer_1588847791_4070236a20 activity, AudioItem audioItem) {
outer = activity;
item = audioItem;
}
@Override
public final void run() {
outer.removeDialog(3);
Audioplayer_1588847791_4070236a20.access$5300(outer);

Audioplayer_1588847791_4070236a20.access$5500(outer);

outer.dialogItemTitle = item.title;
outer.dialogTrackTitle = "";
outer.dialogTrackArtist = "";
outer.dialogTrackAlbum = "";
outer.dialogTrackDetails = "";
outer.dialogItemDescription = item.description;
Audioplayer_1588847791_4070236a20.access$5100(outer);
outer.trackInfoDialogRequested = true;
outer.showDialog(2);
}
}
