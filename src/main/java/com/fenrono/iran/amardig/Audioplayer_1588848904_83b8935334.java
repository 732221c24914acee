/*
 * Connects the shared player screen to its own playlist manager. Loading passes getActionPrefix
 * and an intent, built from getPlaylistFileName, to the inherited two-argument loadPlaylist. The
 * current playlist is read and written through static methods on the manager. Unlike the suffixed
 * classes, the four factory hooks here build the plain AudioplayerItemCallback,
 * AudioplayerTrackInfoListener, AudioplayerTrackInfoRunnable and
 * AudioplayerTrackInfoErrorRunnable, each bound to this screen. The static helpers take the screen
 * as an argument and forward to it.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588848904_83b8935334 extends AudioplayerActivity {
    /**
     * getFetchErrorMessage returns this field unchanged. Nothing here sets it, so it is null
     * unless assigned from outside.
     */
    String fetchErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoLocation;
    boolean showingTrackInfo;

    static void playTrack(Audioplayer_1588848904_83b8935334 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588848904_83b8935334 screen) {
        // By position: title, artist, album, year, comment, location. A year fills the fourth slot
        // in place of a genre.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoLocation);
    }

    static void dropTrackInfoRequest(Audioplayer_1588848904_83b8935334 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588848904_83b8935334 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588848904_83b8935334_PlaylistManager.getActionPrefix(),
                Audioplayer_1588848904_83b8935334_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588848904_83b8935334_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588848904_83b8935334_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new AudioplayerItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new AudioplayerTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new AudioplayerTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new AudioplayerTrackInfoErrorRunnable(this);
    }
}
