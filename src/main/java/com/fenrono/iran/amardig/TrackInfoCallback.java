/*
 * Package-private callback interface that hands one TrackInfo object to its implementer.
 */
package com.fenrono.iran.amardig;

interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
