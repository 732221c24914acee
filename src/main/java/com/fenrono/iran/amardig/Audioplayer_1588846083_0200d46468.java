package com.fenrono.iran.amardig;

public class Audioplayer_1588846083_0200d46468 extends AudioplayerActivity {
    String fetchErrorMessage;
    String dialogTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogGenre;
    String dialogComment;
    String dialogUrl;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1588846083_0200d46468 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void access$5100(Audioplayer_1588846083_0200d46468 screen) {
        screen.setTrackInfoText(screen.dialogTitle, screen.dialogArtist, screen.dialogAlbum, screen.dialogGenre,
                screen.dialogComment, screen.dialogUrl);
    }

    static void access$5300(Audioplayer_1588846083_0200d46468 screen) {
        screen.endTrackInfoRequest();
    }

    static void access$5500(Audioplayer_1588846083_0200d46468 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846083_0200d46468_PlaylistManager.getActionPrefix(),
                Audioplayer_1588846083_0200d46468_PlaylistManager.intCreate(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846083_0200d46468_PlaylistManager.getPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846083_0200d46468_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer15888460830200d46468Closure16(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer15888460830200d46468Closure17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer15888460830200d46468Closure18(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer15888460830200d46468Closure19(this);
    }
}
