/*
 * Connects the shared player screen to its own playlist manager and callback classes. loadPlaylist
 * hands the inherited two-argument version a prefix from getActionPrefix and a load intent, built
 * from this activity and getPlaylistFileName. Both the getter and the setter for the current
 * playlist go straight to static methods on the manager, so a playlist set here is read back from
 * there. Every factory hook returns a new object tied to this screen. The static helpers take the
 * screen explicitly and call through to it.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846893_a6a0e2e3b5 extends AudioplayerActivity {
    /**
     * Returned unchanged by getFetchErrorMessage. No code in this class writes it, so it is null
     * unless assigned from outside.
     */
    String fetchErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoAvailable;

    static void playTrack(Audioplayer_1588846893_a6a0e2e3b5 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846893_a6a0e2e3b5 screen) {
        // The six values go by position: title, artist, album, genre, comment, path. The path
        // comes last.
        screen.setTrackInfoText(screen.trackTitle, screen.trackArtist, screen.trackAlbum, screen.trackGenre,
                screen.trackComment, screen.trackPath);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846893_a6a0e2e3b5 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846893_a6a0e2e3b5 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager.getActionPrefix(),
                Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846893_a6a0e2e3b5_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588846893A6a0e2e3b5ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588846893A6a0e2e3b5TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588846893A6a0e2e3b5TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588846893A6a0e2e3b5TrackInfoErrorRunnable(this);
    }
}
