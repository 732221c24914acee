/*
 * Connects the shared player screen to its own playlist manager and callback classes. The manager
 * methods used here are getKeyPrefix and buildLoadIntent. The prefix and the intent built from
 * getPlaylistFileName go to the inherited two-argument loadPlaylist. The current playlist is held
 * behind static methods on the manager and never cached on the activity. Every factory hook
 * returns a new object built around this screen. The static helpers take the screen as an argument
 * and delegate to its methods.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588848996_cc0b6fe123 extends AudioplayerActivity {
    /**
     * Returned unchanged by getFetchErrorMessage. This class never writes it, so it is null unless
     * assigned elsewhere.
     */
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    boolean infoReady;

    static void playTrack(Audioplayer_1588848996_cc0b6fe123 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588848996_cc0b6fe123 screen) {
        // The order is positional: title, artist, album, year, comment, URL. Swapping two of them
        // swaps the values displayed.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoUrl);
    }

    static void dropTrackInfoRequest(Audioplayer_1588848996_cc0b6fe123 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588848996_cc0b6fe123 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588848996_cc0b6fe123_PlaylistManager.getKeyPrefix(),
                Audioplayer_1588848996_cc0b6fe123_PlaylistManager.buildLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588848996_cc0b6fe123_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588848996_cc0b6fe123_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588848996Cc0b6fe123ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588848996Cc0b6fe123TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588848996Cc0b6fe123TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588848996Cc0b6fe123TrackInfoErrorRunnable(this);
    }
}
