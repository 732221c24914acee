/*
 * Each fetch starts its own thread, resolves the item there, and then posts the result to the main
 * looper. There the listener gets exactly one call: onTrackFetched with a Track, or onError with a
 * message and a negative code. Items of any other type skip the network and resolve to their own
 * location, though they still go through the thread and the post. For the two playlist types, the
 * file is opened over HTTP and scanned line by line until the first entry. The reader and the
 * connection are closed on every exit.
 */
package com.fenrono.iran.amardig;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Resolves an item to the track to play, off the main thread, and reports on the main thread. An item whose
 * track type is a playlist file (m3u, pls) resolves to the first entry of that file, read over HTTP.
 */
class TrackFetcher {
    interface FetchListener {
        void onTrackFetched(Track track);

        void onError(String message, int code);
    }

    /**
     * Codes passed to onError: ERROR_IO when reading the file threw, ERROR_NO_ENTRY when the file
     * was read but held no entry. The local code stays 0 only on success.
     */
    static final int ERROR_IO = -1;
    static final int ERROR_NO_ENTRY = -3;

    private static final String TYPE_M3U = "audio/x-mpegurl";
    private static final String TYPE_PLS = "audio/x-scpls";

    /**
     * Tied to the main looper, so listener calls arrive on the main thread whichever thread called
     * fetch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    void fetch(final AudioItem item, final FetchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String location = item.location;
                String error = null;
                int code = 0;
                // The match is exact and case-sensitive through equals on the constant. A null
                // trackType simply falls through and keeps the item's location.
                if (TYPE_M3U.equals(item.trackType) || TYPE_PLS.equals(item.trackType)) {
                    try {
                        location = readFirstEntry(item.location, TYPE_PLS.equals(item.trackType));
                        // Null here means the whole file was read and no line qualified, which is
                        // a different failure from an I/O error.
                        if (location == null) {
                            error = "No playable entry in " + item.location;
                            code = ERROR_NO_ENTRY;
                        }
                    } catch (IOException e) {
                        error = "Unable to read " + item.location + ": " + e.getMessage();
                        code = ERROR_IO;
                    }
                }
                // A Track exists only when no error was recorded. The three final copies are
                // needed because the inner Runnable can capture only effectively final locals, and
                // location, error and code are reassigned above.
                final Track track = error == null ? new Track(location) : null;
                final String message = error;
                final int errorCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (track != null) {
                            listener.onTrackFetched(track);
                        } else {
                            listener.onError(message, errorCode);
                        }
                    }
                });
            }
        }).start();
    }

    // The first entry of an m3u file (a line that is not a comment) or of a pls file (a FileN= line).
    private static String readFirstEntry(String location, boolean pls) throws IOException {
        // On an HTTP error status, getInputStream throws an IOException, which fetch reports as
        // ERROR_IO.
        HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Trimming first means leading spaces cannot hide a '#' or a File prefix.
                    line = line.trim();
                    if (pls) {
                        int equals = line.indexOf('=');
                        // Example: for "File1=a.mp3", equals is 5, "File" matches ignoring case,
                        // substring(4, 5) is "1", and text follows the '=', so "a.mp3" is
                        // returned. "File=x" fails the digit test, and "Title1=x" fails the
                        // prefix. The && order matters: the prefix check passes only when '=' is
                        // at index 4 or later, so substring(4, equals) cannot throw.
                        if (equals > 0 && line.regionMatches(true, 0, "File", 0, 4)
                                && line.substring(4, equals).matches("[0-9]+") && equals + 1 < line.length()) {
                            return line.substring(equals + 1).trim();
                        }
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        return line;
                    }
                }
                // Reached at end of stream with no qualifying line, including when the file is
                // empty.
                return null;
            } finally {
                // Runs on return or exception, before the outer finally disconnects, so the stream
                // is closed ahead of the connection.
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
