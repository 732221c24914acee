/*
 * Connects the shared player screen to its own playlist manager and callback classes. loadPlaylist
 * takes its prefix from getNamePrefix and its intent from createLoadIntent, which is built from
 * this activity and getPlaylistFileName. The current playlist is read and written only through
 * static methods on the manager, and the activity holds no copy. Every factory hook returns a
 * fresh callback or runnable bound to this screen, plus the item where one is given. The static
 * helpers take the screen as an argument and forward to its methods.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846816_6fd2d7a027 extends AudioplayerActivity {
    /**
     * getFetchErrorMessage returns this field unchanged. It is never assigned here, so it stays
     * null unless set from elsewhere.
     */
    String fetchErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackGenre;
    String trackAlbum;
    String trackComment;
    String trackLocation;
    boolean trackDetailsAvailable;

    static void playTrack(Audioplayer_1588846816_6fd2d7a027 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846816_6fd2d7a027 screen) {
        // The order is positional: title, artist, genre, album, comment, location. Here genre is
        // passed before album.
        screen.setTrackInfoText(screen.trackTitle, screen.trackArtist, screen.trackGenre, screen.trackAlbum,
                screen.trackComment, screen.trackLocation);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846816_6fd2d7a027 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846816_6fd2d7a027 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846816_6fd2d7a027_PlaylistManager.getNamePrefix(),
                Audioplayer_1588846816_6fd2d7a027_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846816_6fd2d7a027_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846816_6fd2d7a027_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer15888468166fd2d7a027ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer15888468166fd2d7a027TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer15888468166fd2d7a027TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer15888468166fd2d7a027TrackInfoErrorRunnable(this);
    }
}
