/*
 * Plugs one screen into the shared player: loading goes through
 * Audioplayer_1588846179_7efa2a883b_PlaylistManager with its own prefix key, and every tap or long
 * press gets a fresh callback from the factory methods below. The callbacks share state with the
 * screen through the package fields and call the static helpers to play, end the info request and
 * drop dialog 2.
 */
package com.fenrono.iran.amardig;

public class Audioplayer_1588846179_7efa2a883b extends AudioplayerActivity {
    String errorMessage;
    String itemTitle;
    String infoAlbum;
    String infoArtist;
    String infoGenre;
    String infoComment;
    String itemPath;
    boolean hasTrackInfo;

    static void playTrack(Audioplayer_1588846179_7efa2a883b screen, AudioItem item, Track track) {
        screen.play(track);
    }

    static void composeTrackInfoText(Audioplayer_1588846179_7efa2a883b screen) {
        // Album comes before artist here: the text reads title, album, artist, genre, comment and
        // path, each on its own line when set.
        screen.setTrackInfoText(screen.itemTitle, screen.infoAlbum, screen.infoArtist, screen.infoGenre,
                screen.infoComment, screen.itemPath);
    }

    static void dropTrackInfoRequest(Audioplayer_1588846179_7efa2a883b screen) {
        screen.endTrackInfoRequest();
    }

    static void removeTrackInfoDialog(Audioplayer_1588846179_7efa2a883b screen) {
        screen.removeDialog(2);
    }

    @Override
    void loadPlaylist() {
        loadPlaylist(Audioplayer_1588846179_7efa2a883b_PlaylistManager.getPrefixKey(),
                Audioplayer_1588846179_7efa2a883b_PlaylistManager.newLoadIntent(this, getPlaylistFileName()));
    }

    @Override
    Playlist getCurrentPlaylist() {
        return Audioplayer_1588846179_7efa2a883b_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1588846179_7efa2a883b_PlaylistManager.setCurrentPlaylist(playlist);
    }

    @Override
    TrackFetcher.FetchListener createFetchListener(AudioItem item) {
        return new Audioplayer15888461797efa2a883bItemCallback(this, item);
    }

    @Override
    String getFetchErrorMessage() {
        // Returned to the base after a fetch error; while it is null no toast appears.
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(AudioItem item) {
        return new Audioplayer15888461797efa2a883bTrackInfoListener(this, item);
    }

    @Override
    Runnable createNoTrackInfoRunnable(AudioItem item) {
        return new Audioplayer15888461797efa2a883bTrackInfoRunnable(this, item);
    }

    @Override
    Runnable createTrackInfoErrorRunnable() {
        return new Audioplayer15888461797efa2a883bTrackInfoErrorRunnable(this);
    }
}
