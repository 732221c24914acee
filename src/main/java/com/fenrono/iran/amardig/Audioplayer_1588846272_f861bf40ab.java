/*
 * A screen variant backed by Audioplayer_1588846272_f861bf40ab_PlaylistManager; its loaded
 * playlist is the one listed once the base's receiver hears it was loaded or expanded. Per-item
 * callback objects carry taps and long presses. They use the static helpers to play, finish the
 * info request and remove dialog 2, and leave the fetch message and dialog values in the fields.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846272_f861bf40ab extends AudioplayerActivity {
    String fetchMessage;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackGenre;
    String trackComment;
    String trackPath;
    boolean trackInfoDialogShown;

    static void playTrack(Audioplayer_1588846272_f861bf40ab screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846272_f861bf40ab screen) {
        // Dialog text order is title, artist, album, genre, comment, path; empty values drop out,
        // so artist and album alone give two lines.
        screen.setTrackInfoText(screen.trackTitle, screen.trackArtist, screen.trackAlbum, screen.trackGenre,
                screen.trackComment, screen.trackPath);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846272_f861bf40ab screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846272_f861bf40ab screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846272_f861bf40ab_PlaylistManager.getPrefix(),
                Audioplayer_1588846272_f861bf40ab_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846272_f861bf40ab_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        // Called by the base before it starts EXPAND, with a new playlist whose id is this
        // screen's file name.
        Audioplayer_1588846272_f861bf40ab_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588846272F861bf40abItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588846272F861bf40abTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588846272F861bf40abTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588846272F861bf40abTrackInfoErrorRunnable(this);
    }
}
