package com.fenrono.iran.amardig;

final class Audioplayer15888468166fd2d7a027Closure17 implements TrackInfoCallback {
    final Audioplayer_1588846816_6fd2d7a027 audioplayer;
    final AudioItem item;

    Audioplayer15888468166fd2d7a027Closure17(Audioplayer_1588846816_6fd2d7a027 audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo serviceInfo) {
        // dialog 3 is the progress dialog, dialog 2 shows the track details
        audioplayer.removeDialog(3);
        Audioplayer_1588846816_6fd2d7a027.access$5300(audioplayer);
        audioplayer.trackTitle = item.title;
        if (null != serviceInfo) {
            audioplayer.streamName = serviceInfo.artist;
            audioplayer.streamGenre = serviceInfo.genre;
            audioplayer.streamDescription = serviceInfo.album;
        } else {
            audioplayer.streamName = "";
            audioplayer.streamGenre = "";
            audioplayer.streamDescription = "";
        }
        audioplayer.trackComment = "";
        audioplayer.trackLocation = item.location;
        Audioplayer_1588846816_6fd2d7a027.access$5100(audioplayer);
        audioplayer.trackDetailsAvailable = true;
        Audioplayer_1588846816_6fd2d7a027.access$5500(audioplayer);
        audioplayer.showDialog(2);
    }
}
