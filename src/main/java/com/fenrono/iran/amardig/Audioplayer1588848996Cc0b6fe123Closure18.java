package com.fenrono.iran.amardig;

final class Audioplayer1588848996Cc0b6fe123Closure18
    implements Runnable
{

    Audioplayer1588848996Cc0b6fe123Closure18(Audioplayer_1588848996_cc0b6fe123 audioplayer_1588848996_cc0b6fe123, AudioItem audioitem)
    {
        owner = audioplayer_1588848996_cc0b6fe123;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1588848996_cc0b6fe123.access$5300(owner);
        Audioplayer_1588848996_cc0b6fe123.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.location;
        Audioplayer_1588848996_cc0b6fe123.access$5100(owner);
        owner.infoReady = true;
        owner.showDialog(2);
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
    final AudioItem item;
}
