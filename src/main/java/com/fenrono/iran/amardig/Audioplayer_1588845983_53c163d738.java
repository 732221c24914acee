/*
 * One player screen on AudioplayerActivity. It names its own PlaylistManager for loading and
 * storing the playlist and gives the base a new callback object for each fetch, info result,
 * missing info and info error. The static helpers take the screen as a parameter, so those
 * callbacks can play a track, end the info request and drop dialog 2. The string fields hold the
 * kept fetch error and the values composed into the dialog text.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588845983_53c163d738 extends AudioplayerActivity {
    String errorMessage;
    String trackLocation;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackImage;
    String trackDescription;
    boolean trackInfoLoaded;

    static void playTrack(Audioplayer_1588845983_53c163d738 screen, AudioItem item, Track track) {
        screen.play(track);
    }

    /**
     * Dialog 2 lists location, title, artist, album, image and description in that order, one per
     * line, skipping null and empty values.
     */
    static void composeTrackInfoText(Audioplayer_1588845983_53c163d738 screen) {
        screen.setTrackInfoText(screen.trackLocation, screen.trackTitle, screen.trackArtist, screen.trackAlbum,
                screen.trackImage, screen.trackDescription);
    }

    static void dropTrackInfoRequest(Audioplayer_1588845983_53c163d738 screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588845983_53c163d738 screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        // The file name passed on is the class's simple name plus .playlist, here
        // Audioplayer_1588845983_53c163d738.playlist.
        loadPlaylist(Audioplayer_1588845983_53c163d738_PlaylistManager.getPrefix(),
                Audioplayer_1588845983_53c163d738_PlaylistManager.loadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588845983_53c163d738_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588845983_53c163d738_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer158884598353c163d738ItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer158884598353c163d738TrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer158884598353c163d738TrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer158884598353c163d738TrackInfoErrorRunnable(this);
    }
}
