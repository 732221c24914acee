package com.fenrono.iran.amardig;

final class Audioplayer1588846272F861bf40abClosure17 implements TrackInfoCallback {
    final Audioplayer_1588846272_f861bf40ab player;
    final AudioItem audioItem;

    Audioplayer1588846272F861bf40abClosure17(Audioplayer_1588846272_f861bf40ab audioplayer_1588846272_f861bf40ab, AudioItem audioItem) {
        this.player = audioplayer_1588846272_f861bf40ab;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1588846272_f861bf40ab.access$5300(this.player);
        this.player.trackTitle = this.audioItem.title;
        if (trackInfo != null) {
            this.player.trackArtist = trackInfo.artist;
            this.player.trackAlbum = trackInfo.album;
            this.player.trackGenre = trackInfo.genre;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        this.player.trackPath = this.audioItem.location;
        Audioplayer_1588846272_f861bf40ab.access$5100(this.player);
        this.player.trackInfoDialogShown = true;
        Audioplayer_1588846272_f861bf40ab.access$5500(this.player);
        this.player.showDialog(2);
    }
}
