/*
 * Connects the shared player screen to its own playlist manager and callback classes. The manager
 * methods here are named prefix and loadIntent. The prefix and the intent built from
 * getPlaylistFileName feed the inherited two-argument loadPlaylist. The current playlist is read
 * and written through static methods on the manager, with no field on the activity. Each factory
 * hook builds a new callback around this screen, and the static helpers receive the screen as an
 * argument and delegate to it.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588847710_45df346e92 extends AudioplayerActivity {
    /**
     * getFetchErrorMessage hands this back as is. Nothing here assigns it, so it remains null
     * unless set from outside.
     */
    String fetchErrorMessage;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoYear;
    String trackInfoDescription;
    boolean trackInfoReady;

    static void playTrack(Audioplayer_1588847710_45df346e92 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588847710_45df346e92 screen) {
        // Positional order: title, artist, album, genre, year, description. A year and a
        // description fill the last two slots here.
        screen.setTrackInfoText(screen.trackInfoTitle, screen.trackInfoArtist, screen.trackInfoAlbum,
                screen.trackInfoGenre, screen.trackInfoYear, screen.trackInfoDescription);
    }

    static void dropTrackInfoRequest(Audioplayer_1588847710_45df346e92 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588847710_45df346e92 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588847710_45df346e92_PlaylistManager.prefix(),
                Audioplayer_1588847710_45df346e92_PlaylistManager.loadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588847710_45df346e92_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588847710_45df346e92_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer158884771045df346e92ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer158884771045df346e92TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer158884771045df346e92TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer158884771045df346e92TrackInfoErrorRunnable(this);
    }
}
