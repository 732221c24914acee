/*
 * Applies a track-info result for one AudioItem to the activity: it closes dialog 3, drops the
 * pending request, takes itemTitle and itemPath from the item and album, artist and genre from the
 * info, composes the text and opens dialog 2.
 */
package com.fenrono.iran.amardig;

final class Audioplayer15888461797efa2a883bTrackInfoListener
        implements TrackInfoCallback {
    final Audioplayer_1588846179_7efa2a883b activity;
    final AudioItem item;

    Audioplayer15888461797efa2a883bTrackInfoListener(Audioplayer_1588846179_7efa2a883b player, AudioItem item) {
        this.activity = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(3);
        Audioplayer_1588846179_7efa2a883b.dropTrackInfoRequest(this.activity);
        this.activity.itemTitle = this.item.title;
        // A null info blanks album, artist and genre instead of failing, so dialog 2 opens either
        // way.
        if (info != null) {
            this.activity.infoAlbum = info.album;
            this.activity.infoArtist = info.artist;
            this.activity.infoGenre = info.genre;
        } else {
            this.activity.infoAlbum = "";
            this.activity.infoArtist = "";
            this.activity.infoGenre = "";
        }
        // infoComment is always cleared, never taken from the info.
        this.activity.infoComment = "";
        this.activity.itemPath = this.item.location;
        Audioplayer_1588846179_7efa2a883b.composeTrackInfoText(this.activity);
        this.activity.hasTrackInfo = true;
        Audioplayer_1588846179_7efa2a883b.removeTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
