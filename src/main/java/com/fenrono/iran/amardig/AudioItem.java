package com.fenrono.iran.amardig;

/**
 * One entry of a playlist: what the screens list, fetch and ask the track info of.
 */
class AudioItem {
    final String title;
    final String location;
    final String description;
    final String trackType;

    AudioItem(String title, String location, String description, String trackType) {
        this.title = title;
        this.location = location;
        this.description = description;
        this.trackType = trackType;
    }
}
