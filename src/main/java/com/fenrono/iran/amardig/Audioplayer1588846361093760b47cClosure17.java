package com.fenrono.iran.amardig;

final class Audioplayer1588846361093760b47cClosure17 implements TrackInfoCallback {
    final Audioplayer_1588846361_093760b47c player;
    final AudioItem item;

    Audioplayer1588846361093760b47cClosure17(Audioplayer_1588846361_093760b47c player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1588846361_093760b47c.access$5300(player);
        player.infoTitle = item.title;
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoYear = trackInfo.year;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoYear = "";
        }
        player.infoComment = "";
        player.infoUrl = item.location;
        Audioplayer_1588846361_093760b47c.access$5100(player);
        player.trackInfoShown = true;
        Audioplayer_1588846361_093760b47c.access$5500(player);
        player.showDialog(2);
    }
}
