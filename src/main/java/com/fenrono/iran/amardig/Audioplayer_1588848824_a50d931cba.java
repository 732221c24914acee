/*
 * Connects the shared player screen to its own playlist manager and callback classes. Loading
 * combines getActionPrefix with an intent that createLoadIntent builds from this activity and
 * getPlaylistFileName, then passes both to the inherited two-argument loadPlaylist. The current
 * playlist is stored and fetched through static methods on the manager, not kept on the activity.
 * Every factory hook creates a new object tied to this screen, and the static helpers take the
 * screen as an argument and forward to it.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588848824_a50d931cba extends AudioplayerActivity {
    /**
     * Returned as is by getFetchErrorMessage. This class does not assign it, so it stays null
     * unless set from outside.
     */
    String lastFetchError;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoNote;
    String infoPath;
    boolean showingTrackInfo;

    static void playTrack(Audioplayer_1588848824_a50d931cba screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588848824_a50d931cba screen) {
        // Positional: title, artist, album, genre, note, path. The note takes the fifth slot,
        // which other screens use for a comment.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoGenre,
                screen.infoNote, screen.infoPath);
    }

    static void dropTrackInfoRequest(Audioplayer_1588848824_a50d931cba screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588848824_a50d931cba screen) {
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
        return new Audioplayer1588848824A50d931cbaItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return lastFetchError;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588848824A50d931cbaTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588848824A50d931cbaTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588848824A50d931cbaTrackInfoErrorRunnable(this);
    }
}
