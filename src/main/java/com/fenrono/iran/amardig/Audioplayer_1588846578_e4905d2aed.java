/*
 * Wires a player screen to Audioplayer_1588846578_e4905d2aed_PlaylistManager and to its own
 * callback classes, one made per fetch or track info outcome. The callbacks write the last fetch
 * error and the info values into the fields. They also call the static helpers, which play the
 * track, end the info request and remove dialog 2 before it is shown again.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846578_e4905d2aed extends AudioplayerActivity {
    String lastErrorMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackDescription;
    boolean showingTrackInfo;

    static void playTrack(Audioplayer_1588846578_e4905d2aed screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846578_e4905d2aed screen) {
        // Description takes the last slot, after title, artist, album, genre and comment; null or
        // empty values are dropped.
        screen.setTrackInfoText(screen.trackTitle, screen.trackArtist, screen.trackAlbum, screen.trackGenre,
                screen.trackComment, screen.trackDescription);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846578_e4905d2aed screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846578_e4905d2aed screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846578_e4905d2aed_PlaylistManager.getActionPrefix(),
                Audioplayer_1588846578_e4905d2aed_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        // The base lists this playlist when the manager broadcasts that it was loaded or expanded.
        return Audioplayer_1588846578_e4905d2aed_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846578_e4905d2aed_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588846578E4905d2aedItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        // The base reads this after the fetch listener's onError and shows it as a long toast when
        // it is not null.
        return lastErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588846578E4905d2aedTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588846578E4905d2aedTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588846578E4905d2aedTrackInfoErrorRunnable(this);
    }
}
