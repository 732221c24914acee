package com.fenrono.iran.amardig;

final class Audioplayer1588848996Cc0b6fe123Closure17
    implements TrackInfoCallback
{

    Audioplayer1588848996Cc0b6fe123Closure17(Audioplayer_1588848996_cc0b6fe123 audioplayer_1588848996_cc0b6fe123, AudioItem audioitem)
    {
        owner = audioplayer_1588848996_cc0b6fe123;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        owner.removeDialog(3);
        Audioplayer_1588848996_cc0b6fe123.access$5300(owner);
        owner.infoTitle = item.title;
        if(trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.location;
        Audioplayer_1588848996_cc0b6fe123.access$5100(owner);
        owner.infoReady = true;
        Audioplayer_1588848996_cc0b6fe123.access$5500(owner);
        owner.showDialog(2);
    }

    final Audioplayer_1588848996_cc0b6fe123 owner;
    final AudioItem item;
}
