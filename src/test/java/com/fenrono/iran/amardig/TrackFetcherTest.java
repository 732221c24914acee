/*
 * Tests TrackFetcher against a local HTTP server that serves fixed .m3u and .pls texts and is
 * started before and stopped after each test. Each fetch is asynchronous, so the helper waits on
 * the main looper until the listener fires, checks that the callback ran on that looper, and
 * reduces the outcome to one string. An item of a playlist type resolves to the location of its
 * first entry, and an item of any other type keeps its own location. Failures come back as error
 * codes: -1 for a file that cannot be read and -3 for one with no entry.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackFetcherTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        Map<String, String> texts = new HashMap<>();
        // A blank line and an #EXTINF comment come before the first location, and a second
        // location follows it. The expected live URL therefore shows that the fetcher skips
        // comments and blanks and takes only the first entry.
        texts.put("/radio.m3u", "#EXTM3U\n\n#EXTINF:-1,Radio\nhttp://127.0.0.1/live\nhttp://127.0.0.1/second\n");
        texts.put("/radio.pls", "[playlist]\nNumberOfEntries=2\nTitle1=Radio\nFile1=http://127.0.0.1/live.mp3\n"
                + "File2=http://127.0.0.1/second.mp3\n");
        // Only a header, an #EXTINF line and a blank line, so there is no entry and the fetch is
        // expected to end with -3.
        texts.put("/empty.m3u", "#EXTM3U\n#EXTINF:-1,Radio\n\n");
        // NumberOfEntries=0 and a Title1 with no File1 likewise leave this .pls without an entry.
        texts.put("/empty.pls", "[playlist]\nNumberOfEntries=0\nTitle1=Radio\n");
        server = LoopbackServer.start(texts);
        base = LoopbackServer.base(server);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // What the listener got, on which looper: the track's location, or "code: message".
    private String fetch(String location, String trackType) {
        // One-element arrays let the anonymous listener store results that this method reads after
        // the wait.
        final String[] result = new String[1];
        final Looper[] looper = new Looper[1];
        new TrackFetcher().fetch(new AudioItem("Radio", location, "", trackType), new TrackFetcher.FetchListener() {
            @Override
            public void onTrackFetched(Track track) {
                looper[0] = Looper.myLooper();
                result[0] = track.location;
            }

            @Override
            public void onError(String message, int code) {
                looper[0] = Looper.myLooper();
                result[0] = code + ": " + message;
            }
        });
        ScreenHost.await(() -> result[0] != null);
        // The callback must arrive on the main looper, whatever thread performed the fetch.
        assertSame(Looper.getMainLooper(), looper[0]);
        return result[0];
    }

    @Test
    public void resolvesAPlaylistFileToItsFirstEntryAndOtherItemsToTheirOwnLocation() {
        assertEquals("http://127.0.0.1/live", fetch(base + "/radio.m3u", "audio/x-mpegurl"));
        assertEquals("http://127.0.0.1/live.mp3", fetch(base + "/radio.pls", "audio/x-scpls"));
        // not a playlist file: played from where it is, without reading it
        assertEquals(base + "/nothing.mp3", fetch(base + "/nothing.mp3", "audio/mpeg"));
    }

    @Test
    public void reportsReadFailuresAsMinusOneAndPlaylistsWithoutEntryAsMinusThree() {
        assertTrue(fetch(base + "/missing.m3u", "audio/x-mpegurl").startsWith("-1: "));
        assertTrue(fetch(base + "/empty.m3u", "audio/x-mpegurl").startsWith("-3: "));
        assertTrue(fetch(base + "/empty.pls", "audio/x-scpls").startsWith("-3: "));
    }
}
