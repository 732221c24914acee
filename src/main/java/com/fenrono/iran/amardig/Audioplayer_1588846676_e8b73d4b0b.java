/*
 * Connects the shared player screen to its own playlist manager and its own callback classes.
 * Loading goes through the inherited two-argument loadPlaylist. It passes a prefix and an intent
 * from the manager, built from this activity and getPlaylistFileName. The screen keeps no playlist
 * field, so the current playlist is read and written through static methods on the manager. Every
 * fetch and track-info hook returns a new object built around this screen. The static helpers take
 * the screen as an argument and forward to its own methods.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846676_e8b73d4b0b extends AudioplayerActivity {
    /**
     * Returned as is by getFetchErrorMessage. This class never assigns it, so it is null unless it
     * is set from outside.
     */
    String errorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackUrl;
    boolean infoLoaded;

    static void playTrack(Audioplayer_1588846676_e8b73d4b0b screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846676_e8b73d4b0b screen) {
        // The arguments are positional: title, artist, album, genre, comment, URL. Swapping two of
        // them swaps the values shown.
        screen.setTrackInfoText(screen.trackTitle, screen.trackArtist, screen.trackAlbum, screen.trackGenre,
                screen.trackComment, screen.trackUrl);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846676_e8b73d4b0b screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846676_e8b73d4b0b screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846676_e8b73d4b0b_PlaylistManager.getPrefix(),
                Audioplayer_1588846676_e8b73d4b0b_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846676_e8b73d4b0b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846676_e8b73d4b0b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588846676E8b73d4b0bItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588846676E8b73d4b0bTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588846676E8b73d4b0bTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588846676E8b73d4b0bTrackInfoErrorRunnable(this);
    }
}
