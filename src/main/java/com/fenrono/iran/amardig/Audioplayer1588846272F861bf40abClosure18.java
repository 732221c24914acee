package com.fenrono.iran.amardig;

final class Audioplayer1588846272F861bf40abClosure18 implements Runnable {
    final Audioplayer_1588846272_f861bf40ab player;
    final AudioItem audioItem;

    Audioplayer1588846272F861bf40abClosure18(Audioplayer_1588846272_f861bf40ab audioplayer_1588846272_f861bf40ab, AudioItem audioItem) {
        this.player = audioplayer_1588846272_f861bf40ab;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1588846272_f861bf40ab.access$5300(this.player);
        Audioplayer_1588846272_f861bf40ab.access$5500(this.player);
        this.player.trackTitle = this.audioItem.title;
        this.player.trackArtist = "";
        this.player.trackAlbum = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackPath = this.audioItem.location;
        Audioplayer_1588846272_f861bf40ab.access$5100(this.player);
        this.player.trackInfoDialogShown = true;
        this.player.showDialog(2);
    }
}
