/*
 * Runnable that shows dialog 2 for one AudioItem without fetched info: artist, album, year and
 * comment are blanked, and title and URL come from the item.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846361093760b47cTrackInfoRunnable implements Runnable {
    final Audioplayer_1588846361_093760b47c player;
    final AudioItem item;

    Audioplayer1588846361093760b47cTrackInfoRunnable(Audioplayer_1588846361_093760b47c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1588846361_093760b47c.dropTrackInfoRequest(player);
        // The old track-info dialog is removed here before the fields change, while the listener
        // removes it after composing.
        Audioplayer_1588846361_093760b47c.removeTrackInfoDialog(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoComment = "";
        player.infoUrl = item.location;
        Audioplayer_1588846361_093760b47c.composeTrackInfoText(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
