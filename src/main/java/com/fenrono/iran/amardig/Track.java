package com.fenrono.iran.amardig;

/**
 * What an item resolves to for playback: the location the player opens.
 */
class Track {
    final String location;

    Track(String location) {
        this.location = location;
    }
}
