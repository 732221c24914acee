/*
 * Connects the shared player screen to its own playlist manager and callback classes. Loading
 * hands getActionPrefix and an intent, built from getPlaylistFileName, to the inherited
 * two-argument loadPlaylist. The getter and setter for the current playlist go straight to static
 * methods on the manager, so nothing is stored on the activity. Every factory hook builds a new
 * object around this screen. The static helpers take the screen as an argument and forward to its
 * methods.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588849161_e6d2b753fb extends AudioplayerActivity {
    /**
     * Returned unchanged by getFetchErrorMessage. Nothing in this class sets it, so it stays null
     * unless assigned from outside.
     */
    String trackError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;
    boolean infoDialogPending;

    static void playTrack(Audioplayer_1588849161_e6d2b753fb screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588849161_e6d2b753fb screen) {
        // By position: title, artist, album, genre, comment, URL. Reordering them moves values
        // into the wrong places on screen.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoComment, screen.infoUrl);
    }

    static void dropTrackInfoRequest(Audioplayer_1588849161_e6d2b753fb screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588849161_e6d2b753fb screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588849161_e6d2b753fb_PlaylistManager.getActionPrefix(),
                Audioplayer_1588849161_e6d2b753fb_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588849161_e6d2b753fb_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588849161_e6d2b753fb_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588849161E6d2b753fbItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return trackError;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588849161E6d2b753fbTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588849161E6d2b753fbTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588849161E6d2b753fbTrackInfoErrorRunnable(this);
    }
}
