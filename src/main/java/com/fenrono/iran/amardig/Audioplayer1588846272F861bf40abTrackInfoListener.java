/*
 * Fills the player's track fields from a track-info result for one AudioItem: dialog 3 and the
 * pending request are cleared, title and path come from the item, artist, album and genre from the
 * info, and the composed text opens in dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588846272F861bf40abTrackInfoListener implements TrackInfoCallback {
    final Audioplayer_1588846272_f861bf40ab player;
    final AudioItem audioItem;

    Audioplayer1588846272F861bf40abTrackInfoListener(Audioplayer_1588846272_f861bf40ab audioplayer, AudioItem audioItem) {
        this.player = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1588846272_f861bf40ab.dropTrackInfoRequest(this.player);
        this.player.trackTitle = this.audioItem.title;
        // A null info sets artist, album and genre to empty strings rather than keeping an earlier
        // track's values.
        if (trackInfo != null) {
            this.player.trackArtist = trackInfo.artist;
            this.player.trackAlbum = trackInfo.album;
            this.player.trackGenre = trackInfo.genre;
        } else {
            this.player.trackArtist = "";
            this.player.trackAlbum = "";
            this.player.trackGenre = "";
        }
        this.player.trackComment = "";
        this.player.trackPath = this.audioItem.location;
        Audioplayer_1588846272_f861bf40ab.composeTrackInfoText(this.player);
        this.player.trackInfoDialogShown = true;
        // The old track-info dialog is removed only after composing, just before dialog 2 opens.
        Audioplayer_1588846272_f861bf40ab.removeTrackInfoDialog(this.player);
        this.player.showDialog(2);
    }
}
