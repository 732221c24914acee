/*
 * Handles a track-info result for one AudioItem: it clears dialog 3 and the pending request, takes
 * title and URL from the item and artist, album and year from the info, composes the text, marks
 * it shown and opens dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846361093760b47cTrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1588846361_093760b47c player;
    final AudioItem item;

    Audioplayer1588846361093760b47cTrackInfoListener(Audioplayer_1588846361_093760b47c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1588846361_093760b47c.dropTrackInfoRequest(player);
        player.infoTitle = item.title;
        // A null info yields empty artist, album and year, so the dialog still opens.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        // infoComment is always cleared, never read from the info.
        player.infoComment = "";
        player.infoUrl = item.location;
        Audioplayer_1588846361_093760b47c.composeTrackInfoText(player);
        player.trackInfoShown = true;
        Audioplayer_1588846361_093760b47c.removeTrackInfoDialog(player);
        player.showDialog(2);
    }
}
