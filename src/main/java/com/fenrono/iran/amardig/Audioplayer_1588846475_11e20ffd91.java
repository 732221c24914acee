/*
 * A screen on the shared player whose playlist state lives in
 * Audioplayer_1588846475_11e20ffd91_PlaylistManager. The base asks the factory methods for fresh
 * callbacks per tap and long press. Those callbacks use the static helpers and the fields below to
 * play, close the info request and set up the text of dialog 2.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846475_11e20ffd91 extends AudioplayerActivity {
    String fetchErrorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    static void playTrack(Audioplayer_1588846475_11e20ffd91 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846475_11e20ffd91 screen) {
        // Gives one line for each of title, artist, album, year, comment and URL that is set; if
        // none is set, the text is empty.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoUrl);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846475_11e20ffd91 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846475_11e20ffd91 screen) {
        // Forgets the cached dialog 2 so that its next showing reads the new text.
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        // The base registers for this prefix's broadcasts before it starts the load intent.
        loadPlaylist(Audioplayer_1588846475_11e20ffd91_PlaylistManager.getActionPrefix(),
                Audioplayer_1588846475_11e20ffd91_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846475_11e20ffd91_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846475_11e20ffd91_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer158884647511e20ffd91ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return fetchErrorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer158884647511e20ffd91TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer158884647511e20ffd91TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer158884647511e20ffd91TrackInfoErrorRunnable(this);
    }
}
