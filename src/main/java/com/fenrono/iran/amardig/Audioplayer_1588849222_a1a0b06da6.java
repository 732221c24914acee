/*
 * Connects the shared player screen to its callback classes without a playlist manager. The
 * current playlist is read through AudioService.getPlaylist and written through
 * AudioService.onPlaylistExpanded, both static calls, so the activity holds no copy. Loading
 * expands the playlist, stores it through the setter and then shows it. Every factory hook returns
 * a new object built around this screen. The static helpers take the screen as an argument and
 * forward to it.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588849222_a1a0b06da6 extends AudioplayerActivity {
    /**
     * getFetchErrorMessage returns this unchanged. It is never assigned here, so it is null unless
     * set from outside.
     */
    String fetchErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDescription;
    boolean showTrackInfo;

    static void playTrack(Audioplayer_1588849222_a1a0b06da6 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588849222_a1a0b06da6 screen) {
        // Positional: title, artist, album, genre, comment, description. A description takes the
        // last slot.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoComment, screen.infoDescription);
    }

    static void dropTrackInfoRequest(Audioplayer_1588849222_a1a0b06da6 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588849222_a1a0b06da6 screen) {
        screen.removeDialog(2);
    }

    // No PlaylistManager: the playlist is expanded here and made the one AudioService plays from.
    @Override
    void loadPlaylist() {
        setCurrentPlaylist(expandPlaylist());
        // This reads the playlist back through getCurrentPlaylist instead of reusing the expanded
        // value. It therefore shows whatever AudioService returns, which is why the set call must
        // run first.
        showPlaylist(getCurrentPlaylist());
    }

    @Override
    Playlist getCurrentPlaylist() {
        return AudioService.getPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        AudioService.onPlaylistExpanded(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588849222A1a0b06da6ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588849222A1a0b06da6TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588849222A1a0b06da6TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588849222A1a0b06da6TrackInfoErrorRunnable(this);
    }
}
