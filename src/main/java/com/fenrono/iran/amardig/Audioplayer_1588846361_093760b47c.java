/*
 * A player screen that loads through Audioplayer_1588846361_093760b47c_PlaylistManager and lets
 * per-item callback objects handle playback and track info. Those objects reach the screen through
 * the static helpers and the package fields. The error message field is what the base toasts after
 * a failed fetch, and the info fields feed the dialog text.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846361_093760b47c extends AudioplayerActivity {
    String errorMessage;
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoUrl;
    boolean trackInfoShown;

    static void playTrack(Audioplayer_1588846361_093760b47c screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846361_093760b47c screen) {
        // Year takes the fourth slot: title, artist, album, year, comment, URL, with null or empty
        // values skipped.
        screen.setTrackInfoText(screen.infoTitle, screen.infoArtist, screen.infoAlbum, screen.infoYear,
                screen.infoComment, screen.infoUrl);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846361_093760b47c screen) {
        // Clears trackInfoRequest so the next long press may start a new read; until then, long
        // presses are ignored.
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846361_093760b47c screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846361_093760b47c_PlaylistManager.getActionPrefix(),
                Audioplayer_1588846361_093760b47c_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846361_093760b47c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846361_093760b47c_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer1588846361093760b47cItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        // Null here means a failed fetch shows no toast.
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer1588846361093760b47cTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer1588846361093760b47cTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer1588846361093760b47cTrackInfoErrorRunnable(this);
    }
}
