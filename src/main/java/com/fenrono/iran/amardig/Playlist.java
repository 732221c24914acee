/*
 * Playlist data: 26 text fields, playback state and four track arrays of files, titles,
 * descriptions and track types. PlaylistLoader writes one playlist to an app-private file in a
 * fixed binary layout and reads it back. PlaylistExpander adds tracks on a Playlist subclass and
 * builds a plain Playlist copy from it. Both track their progress as pending, running, done,
 * failed or cancelled, and their own methods never move out of the cancelled state, which blocks
 * further work and results. texts and setTexts fix the order of the text fields that both the copy
 * constructor and the file format rely on.
 */
package com.fenrono.iran.amardig;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Playlist {
    public String id;

    public String title;
    public String name;
    public String subtitle;
    public String description;
    public String author;
    public String creator;
    public String artist;
    public String album;
    public String genre;
    public String category;
    public String language;
    public String license;
    public String annotation;
    public String info;
    public String version;
    public String source;
    public String location;
    public String baseUrl;
    public String image;
    public String imagePath;
    public String imageUrl;
    public String artwork;
    public String artworkUrl;
    public String coverImage;
    public String coverArt;
    public long timestamp;
    public int currentIndex;
    public long currentPosition;
    public boolean shuffleMode;
    public int repeatMode;

    /**
     * Start empty rather than null; expand appends to all four in one call, so they line up by
     * index only if callers pass arrays of equal length.
     */
    public String[] files = new String[0];
    public String[] titles = new String[0];
    public String[] descriptions = new String[0];
    public String[] trackTypes = new String[0];

    public Playlist() {
    }

    /**
     * Copies the arrays by reference, but expand replaces arrays rather than writing into them, so
     * a Playlist built from an expander does not change when expand is called later.
     */
    private Playlist(Playlist other) {
        setTexts(other.texts());
        timestamp = other.timestamp;
        currentIndex = other.currentIndex;
        currentPosition = other.currentPosition;
        shuffleMode = other.shuffleMode;
        repeatMode = other.repeatMode;
        files = other.files;
        titles = other.titles;
        descriptions = other.descriptions;
        trackTypes = other.trackTypes;
    }

    /**
     * This order is the file format and must match setTexts index for index; adding a field means
     * changing both and the 26-entry check in load.
     */
    private String[] texts() {
        return new String[] { id, title, name, subtitle, description, author, creator, artist, album, genre,
                category, language, license, annotation, info, version, source, location, baseUrl, image,
                imagePath, imageUrl, artwork, artworkUrl, coverImage, coverArt };
    }

    private void setTexts(String[] t) {
        id = t[0];
        title = t[1];
        name = t[2];
        subtitle = t[3];
        description = t[4];
        author = t[5];
        creator = t[6];
        artist = t[7];
        album = t[8];
        genre = t[9];
        category = t[10];
        language = t[11];
        license = t[12];
        annotation = t[13];
        info = t[14];
        version = t[15];
        source = t[16];
        location = t[17];
        baseUrl = t[18];
        image = t[19];
        imagePath = t[20];
        imageUrl = t[21];
        artwork = t[22];
        artworkUrl = t[23];
        coverImage = t[24];
        coverArt = t[25];
    }

    private static String[] concat(String[] a, String[] b) {
        // A null side counts as empty: concat(null, {"a"}) gives {"a"}.
        if (a == null) {
            a = new String[0];
        }
        if (b == null) {
            b = new String[0];
        }
        String[] result = new String[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static void writeStrings(DataOutputStream out, String[] values) throws IOException {
        // Length -1 marks a null array, and each element is preceded by a boolean saying whether
        // it is non-null, since writeUTF cannot write null.
        out.writeInt(values == null ? -1 : values.length);
        if (values != null) {
            for (String value : values) {
                out.writeBoolean(value != null);
                if (value != null) {
                    out.writeUTF(value);
                }
            }
        }
    }

    private static String[] readStrings(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Mirrors writeStrings: a negative length gives back null, so a saved null array loads as
        // null rather than empty.
        if (length < 0) {
            return null;
        }
        String[] values = new String[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readBoolean() ? in.readUTF() : null;
        }
        return values;
    }

    /**
     * Saves a playlist to and loads it from an app-private file: the saved time (epoch ms) first, then the
     * playlist's texts, numbers and tracks.
     */
    public static class PlaylistLoader {
        public enum LoaderState {
            PENDING,
            RUNNING,
            DONE,
            FAILED,
            CANCELLED
        }

        /**
         * Public and volatile so other threads can poll or set it; begin, finish and fail change
         * it under the loader's lock.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /**
         * Epoch-ms time of the last successful save, or the saved time read by the last successful
         * load.
         */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        public void load(Context context, String fileName) throws IOException {
            // Once cancelled, load does nothing and keeps the previous playlist.
            if (!begin()) {
                return;
            }
            Playlist p = new Playlist();
            long savedTime;
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
                try {
                    savedTime = in.readLong();
                    String[] texts = readStrings(in);
                    // The text block must have exactly 26 entries, the count texts writes;
                    // anything else is treated as a foreign or damaged file and fails the loader.
                    if (texts == null || texts.length != 26) {
                        throw new IOException("Not a playlist file: " + fileName);
                    }
                    p.setTexts(texts);
                    p.timestamp = in.readLong();
                    p.currentIndex = in.readInt();
                    p.currentPosition = in.readLong();
                    p.shuffleMode = in.readBoolean();
                    p.repeatMode = in.readInt();
                    p.files = readStrings(in);
                    p.titles = readStrings(in);
                    p.descriptions = readStrings(in);
                    p.trackTypes = readStrings(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // Any read error, including a missing file, marks the loader FAILED unless it was
                // cancelled, and is then rethrown.
                fail();
                throw e;
            }
            // A cancel that arrives while reading discards the result, so timestamp and playlist
            // keep their old values.
            if (finish()) {
                timestamp = savedTime;
                playlist = p;
            }
        }

        /**
         * Null until a load succeeds, unless a playlist was given to the constructor.
         */
        public Playlist getPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String fileName) throws IOException {
            if (!begin()) {
                return;
            }
            // Taken before writing, so the stored time and the timestamp field agree.
            long now = System.currentTimeMillis();
            try {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                        context.openFileOutput(fileName, Context.MODE_PRIVATE)));
                try {
                    out.writeLong(now);
                    writeStrings(out, playlist.texts());
                    out.writeLong(playlist.timestamp);
                    out.writeInt(playlist.currentIndex);
                    out.writeLong(playlist.currentPosition);
                    out.writeBoolean(playlist.shuffleMode);
                    out.writeInt(playlist.repeatMode);
                    writeStrings(out, playlist.files);
                    writeStrings(out, playlist.titles);
                    writeStrings(out, playlist.descriptions);
                    writeStrings(out, playlist.trackTypes);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                fail();
                throw e;
            }
            if (finish()) {
                timestamp = now;
            }
        }

        /**
         * begin, finish and fail are synchronized, so the check for CANCELLED and the state change
         * after it cannot be split by another of these calls.
         */
        private synchronized boolean begin() {
            if (state == LoaderState.CANCELLED) {
                return false;
            }
            state = LoaderState.RUNNING;
            return true;
        }

        private synchronized boolean finish() {
            if (state == LoaderState.CANCELLED) {
                return false;
            }
            state = LoaderState.DONE;
            return true;
        }

        private synchronized void fail() {
            if (state != LoaderState.CANCELLED) {
                state = LoaderState.FAILED;
            }
        }
    }

    /**
     * Builds an expanded copy of a playlist: its data fields and its tracks with the given tracks added.
     */
    public static class PlaylistExpander extends Playlist {
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        /**
         * The new expander starts with the given id and title, all other texts null, and empty
         * track arrays.
         */
        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions,
                String[] trackTypes) {
            // After a cancel, expand leaves the tracks unchanged but still returns this, so calls
            // can be chained.
            if (start()) {
                this.files = concat(this.files, files);
                this.titles = concat(this.titles, titles);
                this.descriptions = concat(this.descriptions, descriptions);
                this.trackTypes = concat(this.trackTypes, trackTypes);
            }
            return this;
        }

        public Playlist build() {
            if (!start()) {
                return null;
            }
            // The copy is taken outside the lock, and a cancel that arrives during the copy still
            // wins because the state is checked again below before DONE is set.
            Playlist p = new Playlist(this);
            synchronized (this) {
                if (state == PlaylistLoader.LoaderState.CANCELLED) {
                    return null;
                }
                // DONE does not block later expand calls, since start moves the state back to
                // RUNNING.
                state = PlaylistLoader.LoaderState.DONE;
            }
            return p;
        }

        /**
         * Cancellation is final: start and build check for it and never clear it.
         */
        public synchronized void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        private synchronized boolean start() {
            if (state == PlaylistLoader.LoaderState.CANCELLED) {
                return false;
            }
            state = PlaylistLoader.LoaderState.RUNNING;
            return true;
        }
    }
}
