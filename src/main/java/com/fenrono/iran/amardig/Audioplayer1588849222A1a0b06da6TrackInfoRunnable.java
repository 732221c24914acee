/*
 * Shows dialog 2 for an item with no readable track info. It closes dialog 3, ends the request and
 * drops the old info dialog. It then sets title and description from the item, empties artist,
 * album, genre and comment, and composes and shows the text.
 */
package com.fenrono.iran.amardig;

final class Audioplayer1588849222A1a0b06da6TrackInfoRunnable implements Runnable {
  final Audioplayer_1588849222_a1a0b06da6 activity;
  
  final AudioItem item;
  
  Audioplayer1588849222A1a0b06da6TrackInfoRunnable(Audioplayer_1588849222_a1a0b06da6 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(3);
    Audioplayer_1588849222_a1a0b06da6.dropTrackInfoRequest(this.activity);
    Audioplayer_1588849222_a1a0b06da6.removeTrackInfoDialog(this.activity);
    this.activity.infoTitle = this.item.title;
    // The fields live on the activity, so emptying them keeps the previous item's tags out of this
    // dialog.
    this.activity.infoArtist = "";
    this.activity.infoAlbum = "";
    this.activity.infoGenre = "";
    this.activity.infoComment = "";
    this.activity.infoDescription = this.item.description;
    Audioplayer_1588849222_a1a0b06da6.composeTrackInfoText(this.activity);
    this.activity.showTrackInfo = true;
    this.activity.showDialog(2);
  }
}
