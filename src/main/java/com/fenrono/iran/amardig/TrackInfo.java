package com.fenrono.iran.amardig;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * The media metadata of a track.
 */
class TrackInfo {
    String title;
    String artist;
    String album;
    String genre;
    String year;

    /**
     * Reads the metadata of the media at the location; null where it has none. Throws a RuntimeException
     * where the media cannot be read.
     */
    static TrackInfo read(String location) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(location, new HashMap<String, String>());
            TrackInfo info = new TrackInfo();
            info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            if (info.title == null && info.artist == null && info.album == null && info.genre == null
                    && info.year == null) {
                return null;
            }
            return info;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
