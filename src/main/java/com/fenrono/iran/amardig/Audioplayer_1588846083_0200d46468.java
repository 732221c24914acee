/*
 * A player screen whose playlist is loaded by Audioplayer_1588846083_0200d46468_PlaylistManager
 * and whose taps and long presses are handled by callback objects it makes per item. Those
 * callbacks reach back through the static helpers, which play, end the pending info request or
 * remove dialog 2. They also use the package fields that keep the fetch error and the dialog
 * values.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846083_0200d46468 extends AudioplayerActivity {
    String fetchErrorMessage;
    String dialogTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogGenre;
    String dialogComment;
    String dialogUrl;
    boolean trackInfoShown;

    static void playTrack(Audioplayer_1588846083_0200d46468 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846083_0200d46468 screen) {
        // Title, artist, album, genre, comment and URL become the dialog text in this order; with
        // only a title and URL set, it is two lines.
        screen.setTrackInfoText(screen.dialogTitle, screen.dialogArtist, screen.dialogAlbum, screen.dialogGenre,
                screen.dialogComment, screen.dialogUrl);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846083_0200d46468 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846083_0200d46468 screen) {
        // Removing dialog 2 makes the next showDialog(2) build it again from the current text
        // instead of reusing the cached one.
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846083_0200d46468_PlaylistManager.getActionPrefix(),
                Audioplayer_1588846083_0200d46468_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846083_0200d46468_PlaylistManager.getPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846083_0200d46468_PlaylistManager.setPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer15888460830200d46468ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer15888460830200d46468TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer15888460830200d46468TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer15888460830200d46468TrackInfoErrorRunnable(this);
    }
}
