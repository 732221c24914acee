package com.fenrono.iran.amardig;

public class Audioplayer_1588846816_6fd2d7a027 extends AudioplayerActivity {
    String trackInfoMessage;
    String trackTitle;
    String streamName;
    String streamGenre;
    String streamDescription;
    String trackComment;
    String trackLocation;
    boolean trackDetailsAvailable;

    static void access$3300(Audioplayer_1588846816_6fd2d7a027 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void access$5100(Audioplayer_1588846816_6fd2d7a027 screen) {
        screen.setTrackInfoText(screen.trackTitle, screen.streamName, screen.streamGenre, screen.streamDescription,
                screen.trackComment, screen.trackLocation);
    }

    static void access$5300(Audioplayer_1588846816_6fd2d7a027 screen) {
        screen.endTrackInfoRequest();
    }

    static void access$5500(Audioplayer_1588846816_6fd2d7a027 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846816_6fd2d7a027_PlaylistManager.getNamePrefix(),
                Audioplayer_1588846816_6fd2d7a027_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846816_6fd2d7a027_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846816_6fd2d7a027_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer15888468166fd2d7a027Closure16(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return trackInfoMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer15888468166fd2d7a027Closure17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer15888468166fd2d7a027Closure18(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer15888468166fd2d7a027Closure19(this);
    }
}
