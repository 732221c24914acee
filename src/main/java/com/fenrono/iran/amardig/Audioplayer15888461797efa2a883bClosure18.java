package com.fenrono.iran.amardig;

final class Audioplayer15888461797efa2a883bClosure18 implements Runnable {
    final Audioplayer_1588846179_7efa2a883b this$0;
    final AudioItem val$item;

    Audioplayer15888461797efa2a883bClosure18(Audioplayer_1588846179_7efa2a883b player,
                          AudioItem item) {
        this.this$0 = player;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1588846179_7efa2a883b.access$5300(this.this$0);
        Audioplayer_1588846179_7efa2a883b.access$5500(this.this$0);
        this.this$0.itemTitle = this.val$item.title;
        this.this$0.infoAlbum = "";
        this.this$0.infoArtist = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.itemPath = this.val$item.location;
        Audioplayer_1588846179_7efa2a883b.access$5100(this.this$0);
        this.this$0.hasTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
