package com.fenrono.iran.amardig;

public class Audioplayer_1588846361_093760b47c extends AudioplayerActivity {
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    static void access$3300(Audioplayer_1588846361_093760b47c screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void access$5100(Audioplayer_1588846361_093760b47c screen) {
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoUrl);
    }

    static void access$5300(Audioplayer_1588846361_093760b47c screen) {
        screen.endTrackInfoRequest();
    }

    static void access$5500(Audioplayer_1588846361_093760b47c screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846361_093760b47c_PlaylistManager.getActionPrefix(),
                Audioplayer_1588846361_093760b47c_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846361_093760b47c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846361_093760b47c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588846361093760b47cClosure16(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588846361093760b47cClosure17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588846361093760b47cClosure18(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588846361093760b47cClosure19(this);
    }
}
