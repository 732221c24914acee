/*
 * Checks playlist saving, loading and expansion under Robolectric, using the app's private files
 * as storage. A PlaylistLoader built around a playlist saves it and writes the save time as the
 * file's leading long. A PlaylistLoader built empty loads a file back, reports that long as its
 * timestamp, and leaves the pending state for a finished one. Loading throws on a missing or
 * cut-off file and does nothing while the loader is cancelled. PlaylistExpander appends new track
 * arrays to the ones it holds and builds the playlist, or builds null once cancelled.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * The Robolectric application supplies openFileInput and openFileOutput, so each file name
     * below is a private file in this test's sandbox.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedTimeComesFirstInTheFileAndIsWhatLoadReports() throws Exception {
        Playlist p = new Playlist();
        p.id = "radio";
        p.title = "Radio";
        p.description = null;
        // The null entry checks that null elements survive the save and load round trip, since
        // assertArrayEquals at the end compares element by element.
        p.files = new String[] { "https://audio.example.org/a.mp3", null };
        p.trackTypes = null;
        // before and the clock read after save returns bracket the save, and the saved timestamp
        // must fall between them.
        long before = System.currentTimeMillis();
        Playlist.PlaylistLoader saver = new Playlist.PlaylistLoader(p);
        saver.save(app, "one.dat");
        assertTrue(saver.timestamp >= before && saver.timestamp <= System.currentTimeMillis());
        DataInputStream in = new DataInputStream(app.openFileInput("one.dat"));
        // The file's first eight bytes are the timestamp, read as the big-endian long that
        // DataInputStream.readLong expects.
        assertEquals(saver.timestamp, in.readLong());
        in.close();

        Playlist other = new Playlist();
        other.id = "other";
        // A second file saved after the first shows that loading one.dat reads that file and not
        // the most recent save.
        new Playlist.PlaylistLoader(other).save(app, "two.dat");
        // Three days in milliseconds is 3 * 24 * 60 * 60 * 1000 = 259,200,000. Subtracting it from
        // before gives a value that cannot equal the saved time, which is at least before.
        long savedLongAgo = before - 3 * 24 * 60 * 60 * 1000L;
        // A RandomAccessFile opened with "rw" starts at offset 0, so writeLong overwrites only the
        // leading timestamp and leaves the playlist data after it in place.
        RandomAccessFile file = new RandomAccessFile(app.getFileStreamPath("one.dat"), "rw");
        file.writeLong(savedLongAgo);
        file.close();

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        assertTrue(loader.isPending());
        loader.load(app, "one.dat");
        // The loader reports the time stored in the file, not the time of loading, so the
        // overwritten value comes back.
        assertEquals(savedLongAgo, loader.timestamp);
        assertFalse(loader.isPending() || loader.isRunning() || loader.hasFailed() || loader.isCancelled());
        Playlist loaded = loader.getPlaylist(app);
        assertEquals("radio", loaded.id);
        assertEquals("Radio", loaded.title);
        assertNull(loaded.description);
        assertArrayEquals(p.files, loaded.files);
        assertNull(loaded.trackTypes);
    }

    @Test
    public void loadFailsOnMissingOrCutFileAndSkipsWhenCancelled() throws Exception {
        Playlist.PlaylistLoader missing = new Playlist.PlaylistLoader();
        try {
            // A file that was never written makes load throw FileNotFoundException, and the loader
            // must already be marked failed when the exception is caught.
            missing.load(app, "missing.dat");
            fail();
        } catch (FileNotFoundException e) {
            assertTrue(missing.hasFailed());
        }

        // Mode 0 is Context.MODE_PRIVATE. The file holds only a timestamp, so reading the playlist
        // after it runs out of data.
        DataOutputStream out = new DataOutputStream(app.openFileOutput("corrupt.dat", 0));
        out.writeLong(System.currentTimeMillis());
        out.close();
        Playlist.PlaylistLoader corrupt = new Playlist.PlaylistLoader();
        try {
            corrupt.load(app, "corrupt.dat");
            fail();
        } catch (FileNotFoundException e) {
            fail();
        } catch (IOException e) {
            assertTrue(corrupt.hasFailed());
            assertNull(corrupt.getPlaylist(app));
        }

        Playlist p = new Playlist();
        p.id = "saved";
        new Playlist.PlaylistLoader(p).save(app, "saved.dat");
        Playlist.PlaylistLoader cancelled = new Playlist.PlaylistLoader();
        // Setting state directly puts the loader in CANCELLED before load. load must then return
        // without reading, so there is no playlist and the timestamp stays 0.
        cancelled.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        cancelled.load(app, "saved.dat");
        assertTrue(cancelled.isCancelled());
        assertNull(cancelled.getPlaylist(app));
        assertEquals(0L, cancelled.timestamp);
    }

    @Test
    public void expanderAddsTracksToThoseItHoldsAndStopsWhenCancelled() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("list", "List");
        assertTrue(expander.isPending());
        // These fields are the tracks the expander already holds before expand is called.
        expander.author = "Author";
        expander.files = new String[] { "a.mp3" };
        expander.titles = new String[] { "A" };
        expander.descriptions = new String[] { "first" };
        expander.trackTypes = new String[] { "audio/mpeg" };
        // expand appends each of the four arrays to the matching held array in order, so the held
        // track comes first. build returns the playlist and leaves the expander in none of the
        // pending, running or cancelled states.
        Playlist built = expander.expand(new String[] { "b.mp3", "c.m3u" }, new String[] { "B", "C" },
                new String[] { "second", "third" }, new String[] { "audio/mpeg", "audio/x-mpegurl" }).build();
        assertFalse(expander.isPending() || expander.isRunning() || expander.isCancelled());
        assertEquals("list", built.id);
        assertEquals("List", built.title);
        assertEquals("Author", built.author);
        assertArrayEquals(new String[] { "a.mp3", "b.mp3", "c.m3u" }, built.files);
        assertArrayEquals(new String[] { "A", "B", "C" }, built.titles);
        assertArrayEquals(new String[] { "first", "second", "third" }, built.descriptions);
        assertArrayEquals(new String[] { "audio/mpeg", "audio/mpeg", "audio/x-mpegurl" }, built.trackTypes);

        Playlist.PlaylistExpander cancelled = new Playlist.PlaylistExpander("list", "List");
        // Once cancelled, expand adds nothing and build returns null. files stays the empty array
        // the constructor set, so its length is 0.
        cancelled.cancel();
        assertNull(cancelled.expand(new String[] { "b.mp3" }, new String[] { "B" }, new String[] { "second" },
                new String[] { "audio/mpeg" }).build());
        assertTrue(cancelled.isCancelled());
        assertEquals(0, cancelled.files.length);
    }
}
