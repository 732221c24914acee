/*
 * Runnable that shows dialog 2 for one AudioItem with no fetched info, blanking artist, album,
 * genre and comment and taking title and path from the item.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846272F861bf40abTrackInfoRunnable implements Runnable {
    final Audioplayer_1588846272_f861bf40ab player;
    final AudioItem audioItem;

    Audioplayer1588846272F861bf40abTrackInfoRunnable(Audioplayer_1588846272_f861bf40ab audioplayer, AudioItem audioItem) {
        this.player = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1588846272_f861bf40ab.dropTrackInfoRequest(this.player);
        // All three clean-ups happen before any field changes; the listener instead removes the
        // old track-info dialog after composing.
        Audioplayer_1588846272_f861bf40ab.removeTrackInfoDialog(this.player);
        this.player.trackTitle = this.audioItem.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackPath = this.audioItem.location;
        Audioplayer_1588846272_f861bf40ab.composeTrackInfoText(this.player);
        this.player.trackInfoDialogShown = true;
        this.player.showDialog(2);
    }
}
