/*
 * Fills the activity's info fields from an item and its read track info, then shows them in dialog
 * 2. Title and description come from the item, artist, album and genre from the info, and the
 * comment is always empty.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849222A1a0b06da6TrackInfoListener implements TrackInfoCallback {
  final Audioplayer_1588849222_a1a0b06da6 activity;
  
  final AudioItem item;
  
  Audioplayer1588849222A1a0b06da6TrackInfoListener(Audioplayer_1588849222_a1a0b06da6 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo details) {
    this.activity.removeDialog(3);
    Audioplayer_1588849222_a1a0b06da6.dropTrackInfoRequest(this.activity);
    this.activity.infoTitle = this.item.title;
    if (details != null) {
      this.activity.infoArtist = details.artist;
      this.activity.infoAlbum = details.album;
      this.activity.infoGenre = details.genre;
    } else {
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoGenre = "";
    } 
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Audioplayer_1588849222_a1a0b06da6.composeTrackInfoText(this.activity);
    this.activity.showTrackInfo = true;
    Audioplayer_1588849222_a1a0b06da6.removeTrackInfoDialog(this.activity);
    this.activity.showDialog(2);
  }
}
