package com.fenrono.iran.amardig;

public class Audioplayer_1588848824_a50d931cba extends AudioplayerActivity {
    String lastFetchError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoDetails;
    String infoNote;
    String infoPath;
    boolean showingTrackInfo;

    static void access$3300(Audioplayer_1588848824_a50d931cba screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void access$5100(Audioplayer_1588848824_a50d931cba screen) {
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoDetails,
                screen.infoNote, screen.infoPath);
    }

    static void access$5300(Audioplayer_1588848824_a50d931cba screen) {
        screen.endTrackInfoRequest();
    }

    static void access$5500(Audioplayer_1588848824_a50d931cba screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588848824_a50d931cba_PlaylistManager.getActionPrefix(),
                Audioplayer_1588848824_a50d931cba_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588848824_a50d931cba_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588848824_a50d931cba_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588848824A50d931cbaClosure16(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return lastFetchError;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588848824A50d931cbaClosure17(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588848824A50d931cbaClosure18(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588848824A50d931cbaClosure19(this);
    }
}
