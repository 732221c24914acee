/*
 * Runs FileDownloader on its own under Robolectric against the loopback server of
 * AudioCacheServiceTest and records its local broadcasts. Each request is an intent holding the
 * source URL, the target path, a cache file name that comes back in the results, and MIME types to
 * refuse. One test expects a refused or broken download to report DOWNLOADING, then exactly one
 * ERROR, and leave no file. The other expects CANCEL to end both a running and a queued download
 * with one CANCELLED each.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    static final String EXTRA = AudioCacheServiceTest.EXTRA;
    /**
     * Prefix of the downloader's own broadcasts, separate from the cache service's.
     */
    static final String DOWNLOADER = "com.fenrono.iran.amardig.FileDownloader.broadcast.";

    final List<Intent> received = new ArrayList<>();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };
    Application app;
    HttpServer server;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = AudioCacheServiceTest.serve();
        AudioCacheServiceTest.register(receiver, DOWNLOADER, "DOWNLOADING", "DOWNLOADED", "CANCELLED", "ERROR");
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    Intent request(String path, File target) {
        Intent intent = new Intent(app, FileDownloader.class);
        intent.putExtra(EXTRA + "FROM_URI", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        intent.putExtra(EXTRA + "TO_PATH", target.getPath());
        // The downloader sends this name back in its result broadcasts, as the error check shows.
        intent.putExtra(EXTRA + "AUDIO_CACHE_FILENAME", "cacheD");
        // Listing text/html is what makes the /page response a refusal.
        intent.putStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
        return intent;
    }

    /**
     * Keeps the action suffix of each broadcast for the URL, in arrival order, e.g. DOWNLOADING
     * then ERROR.
     */
    List<String> results(String fromUri) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received)
            if (fromUri.equals(intent.getStringExtra(EXTRA + "FROM_URI")))
                actions.add(intent.getAction().substring(DOWNLOADER.length()));
        return actions;
    }

    @Test
    public void refusedOrBrokenDownloadsEndInOneErrorAndLeaveNoFile() throws Exception {
        for (String path : new String[] {"/missing", "/page", "/short.mp3"}) {
            // The target is named after the path, e.g. /missing becomes missing in the app cache
            // directory.
            File target = new File(app.getCacheDir(), path.substring(1));
            Intent request = request(path, target);
            // Each request gets a fresh service instance.
            Robolectric.buildService(FileDownloader.class, request).create().startCommand(0, 1);

            Intent error = AudioCacheServiceTest.await(received, DOWNLOADER + "ERROR", null);
            String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
            assertEquals(fromUri, error.getStringExtra(EXTRA + "FROM_URI"));
            assertEquals("cacheD", error.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME"));
            assertNotNull(error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
            // Exactly one ERROR follows DOWNLOADING for each cause: a 404, an HTML page and a body
            // cut short.
            assertEquals(Arrays.asList("DOWNLOADING", "ERROR"), results(fromUri));
            // Nothing may remain at the target, so the 1 KiB already received from /short.mp3 must
            // not be kept.
            assertFalse(target.exists());
            received.clear();
        }
    }

    @Test
    public void cancelEndsRunningAndQueuedDownloadsOnce() throws Exception {
        File running = new File(app.getCacheDir(), "running");
        File queued = new File(app.getCacheDir(), "queued");
        Intent first = request("/slow.mp3", running);
        // The query string makes a second, distinct URL on the same slow path, so the two
        // downloads are told apart by FROM_URI.
        Intent second = request("/slow.mp3?again", queued);
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, first)
                .create().startCommand(0, 1);
        // Same instance with a new start id, so the second request lines up behind the first.
        downloader.withIntent(second).startCommand(0, 2);
        AudioCacheServiceTest.await(received, DOWNLOADER + "DOWNLOADING", null);

        // The queued download is cancelled first, then the running one; each must end with a
        // single CANCELLED and no file, and the queued one never reports DOWNLOADING.
        for (Intent download : new Intent[] {second, first}) {
            Intent cancel = new Intent("com.fenrono.iran.amardig.FileDownloader.action.CANCEL");
            cancel.putExtra(EXTRA + "FROM_URI", download.getStringExtra(EXTRA + "FROM_URI"));
            downloader.withIntent(cancel).startCommand(0, 3);
        }
        // Waits for the queued request's result before checking both lists.
        AudioCacheServiceTest.waitUntil(() -> !results(second.getStringExtra(EXTRA + "FROM_URI")).isEmpty());
        assertEquals(Arrays.asList("DOWNLOADING", "CANCELLED"), results(first.getStringExtra(EXTRA + "FROM_URI")));
        assertEquals(Arrays.asList("CANCELLED"), results(second.getStringExtra(EXTRA + "FROM_URI")));
        assertFalse(running.exists());
        assertFalse(queued.exists());
    }
}
