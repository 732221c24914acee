/*
 * Connects the shared player screen to its own playlist manager and callback classes. Loading
 * passes getActionPrefix and an intent, built from this activity and getPlaylistFileName, to the
 * inherited two-argument loadPlaylist. The current playlist goes through getLoadedPlaylist and
 * setLoadedPlaylist on the manager rather than through any field here. Each factory hook returns a
 * new object built around this screen. The static helpers take the screen as a parameter and
 * forward to its methods.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588847791_4070236a20 extends AudioplayerActivity {
    /**
     * getFetchErrorMessage returns this field unchanged. It is never written in this class, so it
     * is null unless assigned elsewhere.
     */
    String errorMessage;
    String dialogItemTitle;
    String dialogTrackTitle;
    String dialogTrackArtist;
    String dialogTrackAlbum;
    String dialogTrackDetails;
    String dialogItemDescription;
    boolean trackInfoDialogRequested;

    static void playTrack(Audioplayer_1588847791_4070236a20 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588847791_4070236a20 screen) {
        // Positional order: item title, track title, artist, album, details, item description.
        // Here the item title comes first, ahead of the track title.
        screen.setTrackInfoText(screen.dialogItemTitle, screen.dialogTrackTitle, screen.dialogTrackArtist,
                screen.dialogTrackAlbum, screen.dialogTrackDetails, screen.dialogItemDescription);
    }

    static void dropTrackInfoRequest(Audioplayer_1588847791_4070236a20 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588847791_4070236a20 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588847791_4070236a20_PlaylistManager.getActionPrefix(),
                Audioplayer_1588847791_4070236a20_PlaylistManager.createLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588847791_4070236a20_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588847791_4070236a20_PlaylistManager.setLoadedPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer15888477914070236a20ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer15888477914070236a20TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer15888477914070236a20TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer15888477914070236a20TrackInfoErrorRunnable(this);
    }
}
