/*
 * Connects the shared player screen to its own playlist manager and callback classes. loadPlaylist
 * passes getActionPrefix and a load intent, built from this activity and getPlaylistFileName, to
 * the inherited two-argument version. The current playlist is read and written through static
 * methods on the manager, so the activity keeps no copy of its own. Every factory hook returns a
 * new callback or runnable bound to this screen. The static helpers receive the screen explicitly
 * and call through to it.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588849071_cc7868e880 extends AudioplayerActivity {
    /**
     * getFetchErrorMessage returns this as is. It is not assigned in this class, so it is null
     * unless set from outside.
     */
    String trackErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoPath;
    boolean trackInfoShown;

    static void playTrack(Audioplayer_1588849071_cc7868e880 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588849071_cc7868e880 screen) {
        // Positional order: title, artist, album, year, comment, path. A year takes the fourth
        // slot here.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoPath);
    }

    static void dropTrackInfoRequest(Audioplayer_1588849071_cc7868e880 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588849071_cc7868e880 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588849071_cc7868e880_PlaylistManager.getActionPrefix(),
                Audioplayer_1588849071_cc7868e880_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588849071_cc7868e880_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588849071_cc7868e880_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588849071Cc7868e880ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return trackErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588849071Cc7868e880TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588849071Cc7868e880TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588849071Cc7868e880TrackInfoErrorRunnable(this);
    }
}
