/*
 * Connects the shared player screen to its own playlist manager and callback classes. loadPlaylist
 * feeds the inherited two-argument version a prefix from getActionPrefix and an intent built from
 * getPlaylistFileName. The current playlist lives behind static methods on the manager, and the
 * activity reads and writes it only through them. Every factory hook returns a new callback or
 * runnable bound to this screen. The static helpers take the screen as an argument and call its
 * methods.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588847870_9d5acd29bd extends AudioplayerActivity {
    /**
     * getFetchErrorMessage returns this unchanged. This class never assigns it, so it is null
     * unless set from outside.
     */
    String lastErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoLocation;
    boolean showingTrackInfo;

    static void playTrack(Audioplayer_1588847870_9d5acd29bd screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588847870_9d5acd29bd screen) {
        // The values are passed by position: title, artist, album, genre, comment, location.
        // Reordering them changes which value is shown where.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoComment, screen.infoLocation);
    }

    static void dropTrackInfoRequest(Audioplayer_1588847870_9d5acd29bd screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588847870_9d5acd29bd screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588847870_9d5acd29bd_PlaylistManager.getActionPrefix(),
                Audioplayer_1588847870_9d5acd29bd_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588847870_9d5acd29bd_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588847870_9d5acd29bd_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer15888478709d5acd29bdItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return lastErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer15888478709d5acd29bdTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer15888478709d5acd29bdTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer15888478709d5acd29bdTrackInfoErrorRunnable(this);
    }
}
