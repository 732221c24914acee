/*
 * Drives AudioCacheService under Robolectric against a loopback HTTP server. Requests go in
 * through onStartCommand or the methods of the service reached through its binder. The service
 * then starts FileDownloader, AudioCacheLoader, AudioCacheSaver or AudioCacheUpdater, which
 * runNext takes off the queue and runs, and results come back as local broadcasts gathered by
 * receiver. Each test checks the broadcast sequence, the files left on disk and the service's
 * cache map. The static helpers serve, body, waitUntil, await, runNext and register are also used
 * by the other tests in the package.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefixes for extras, command actions and broadcast actions; tests append names such as
     * FROM_URI, DOWNLOAD or DOWNLOADED.
     */
    static final String EXTRA = "com.fenrono.iran.amardig.extra.";
    static final String ACTION = "com.fenrono.iran.amardig.AudioCache.action.";
    static final String CACHE = "com.fenrono.iran.amardig.AudioCache.broadcast.";
    /**
     * Written on server threads and read on the test thread, hence volatile; it holds the Accept
     * header of the latest request.
     */
    static volatile String lastAccept;

    /**
     * Every cache broadcast in arrival order; LocalBroadcastManager delivers on the main looper,
     * so the list fills as that looper is idled.
     */
    final List<Intent> broadcasts = new ArrayList<>();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    Application app;
    HttpServer server;
    ServiceController<AudioCacheService> controller;
    AudioCacheService service;

    // the loopback server: /missing is 404, /page is html, /slow.mp3 trickles, /short.mp3 breaks off, others are audio
    static HttpServer serve() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                lastAccept = exchange.getRequestHeaders().getFirst("Accept");
                try (OutputStream out = exchange.getResponseBody()) {
                    if (path.equals("/missing")) {
                        // A length of -1 sends headers with no body.
                        exchange.sendResponseHeaders(404, -1);
                    } else if (path.equals("/page")) {
                        // The type has mixed case and a charset parameter, yet the tests still
                        // expect this page to be refused as HTML.
                        exchange.getResponseHeaders().set("Content-Type", "Text/HTML; charset=UTF-8");
                        // A length of 0 means a chunked body of unknown length.
                        exchange.sendResponseHeaders(200, 0);
                        out.write("<html></html>".getBytes(StandardCharsets.UTF_8));
                    } else if (path.equals("/slow.mp3") || path.equals("/short.mp3")) {
                        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                        // Announces 16 MiB but sends far less: /slow.mp3 trickles 500 blocks of 1
                        // KiB, 20 ms apart, for about ten seconds, so a cancel can land
                        // mid-transfer; /short.mp3 sends one block and then throws.
                        exchange.sendResponseHeaders(200, 1 << 24);
                        for (int i = 0; i < (path.equals("/slow.mp3") ? 500 : 1); i++) {
                            out.write(new byte[1024]);
                            out.flush();
                            Thread.sleep(20);
                        }
                        if (path.equals("/short.mp3"))
                            throw new IllegalStateException("the server closes the connection early");
                    } else {
                        byte[] body = body(path);
                        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                        exchange.sendResponseHeaders(200, body.length);
                        out.write(body);
                    }
                } catch (IOException | InterruptedException e) {
                    // the client went away
                }
            }
        });
        // A cached pool lets several requests, such as two slow downloads, be served at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /**
     * The path repeated 2000 times gives each URL its own checkable content; /one.mp3 has 8
     * characters, so its body is 16000 bytes.
     */
    static byte[] body(String path) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++)
            text.append(path);
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // idles the main looper until the condition holds
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        ScreenHost.await(condition);
    }

    // the first broadcast received with the action (and, if given, the status)
    static Intent await(List<Intent> received, String action, String status) throws InterruptedException {
        // A one-element array lets the lambda hand back the match, since captured locals must be
        // effectively final.
        final Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Iterating a copy keeps the loop from failing if the receiver adds an intent while
            // the condition is checked.
            for (Intent intent : new ArrayList<>(received))
                if (action.equals(intent.getAction())
                        && ((status == null) || status.equals(intent.getStringExtra(EXTRA + "STATUS"))))
                    found[0] = intent;
            return found[0] != null;
        });
        return found[0];
    }

    Intent await(String action) throws InterruptedException {
        return await(broadcasts, action, null);
    }

    // runs the next started service of the class as the host would, passing over others (savers started on the way)
    static <T extends Service> ServiceController<T> runNext(Application app, Class<T> cls) throws InterruptedException {
        // Gives up after ten seconds through the assertTrue below.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets the service post its pending start requests before the queue of
            // started services is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            // An intent for another class has already been taken off the queue, so it is dropped
            // rather than run; tests that need such a service must ask for it before the one
            // behind it.
            if ((intent != null) && cls.getName().equals(intent.getComponent().getClassName()))
                return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            assertTrue("not started: " + cls.getSimpleName(), System.currentTimeMillis() < end);
            // Sleeps only when the queue was empty, so a backlog of other services is drained
            // without delay.
            if (intent == null)
                Thread.sleep(10);
        }
    }

    <T extends Service> ServiceController<T> runNext(Class<T> cls) throws InterruptedException {
        return runNext(app, cls);
    }

    /**
     * Collects in order the STATUS extras of status-change broadcasts whose FILE extra equals the
     * key, here a URL.
     */
    List<String> statuses(String key) {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : broadcasts)
            if ((CACHE + "STATUS_CHANGE").equals(intent.getAction()) && key.equals(intent.getStringExtra(EXTRA + "FILE")))
                statuses.add(intent.getStringExtra(EXTRA + "STATUS"));
        return statuses;
    }

    /**
     * For tests that need a finished file first: queues the URL through the service, runs the
     * downloader and returns the stored path from the DOWNLOADED broadcast.
     */
    String download(String url) throws InterruptedException {
        assertTrue(service.downloadItem(url));
        runNext(FileDownloader.class);
        return await(CACHE + "DOWNLOADED").getStringExtra(EXTRA + "TO_PATH");
    }

    /**
     * The intent goes straight to the instance bound in setUp, not through the system's start
     * queue.
     */
    void command(String action, String extra, String value) {
        Intent intent = new Intent(ACTION + action);
        if (extra != null)
            intent.putExtra(EXTRA + extra, value);
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * Registers with the app's LocalBroadcastManager, so only local broadcasts reach the receiver.
     */
    static void register(BroadcastReceiver receiver, String prefix, String... actions) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : actions)
            filter.addAction(prefix + action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
    }

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = serve();
        register(receiver, CACHE, "STATUS_CHANGE", "ALREADY_IN_CACHE", "DOWNLOADING", "DOWNLOADED", "DELETED",
                "ERROR", "LOADED", "SAVED", "CANCELLED");
        // Only create is called; the service is then used through its binder, and start commands
        // are passed in by hand.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        // onBind returns a ServiceBinder whose getService gives back the service instance itself,
        // so tests call its methods directly.
        service = ((ServiceBinder<AudioCacheService>)controller.get().onBind(new Intent())).getService();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
    }

    @Test
    public void downloadActionStoresTheFileAndPlaysIt() throws Exception {
        String url = url("/one.mp3");
        Intent intent = new Intent(ACTION + "DOWNLOAD");
        intent.putExtra(EXTRA + "FROM_URI", url);
        intent.putExtra(EXTRA + "AUTOPLAY", true);
        // The pending intent sends test.PLAY, which the last assertion finds as the app's first
        // broadcast, showing that autoplay fired it.
        intent.putExtra(EXTRA + "AUTOPLAY_INTENT", PendingIntent.getBroadcast(app, 0, new Intent("test.PLAY"),
                PendingIntent.FLAG_IMMUTABLE));
        service.onStartCommand(intent, 0, 1);
        // The service only starts FileDownloader; runNext is what actually runs it.
        runNext(FileDownloader.class);

        Intent downloaded = await(CACHE + "DOWNLOADED");
        String path = downloaded.getStringExtra(EXTRA + "TO_PATH");
        assertEquals(url, downloaded.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(service.getItemPath(url), path);
        assertEquals(new File(service.getCacheDirectory()), new File(path).getParentFile());
        assertArrayEquals(body("/one.mp3"), Files.readAllBytes(new File(path).toPath()));
        assertEquals("audio/*", lastAccept);
        // The URL's status sequence is exactly QUEUED, DOWNLOADING, DOWNLOADED.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statuses(url));
        assertTrue(service.isItemCached(url));
        assertEquals("test.PLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void downloadOfACachedUrlAnswersFromTheCache() throws Exception {
        String url = url("/two.mp3");
        String path = download(url);
        // Cleared so the wait below cannot match broadcasts from the first download.
        broadcasts.clear();

        command("DOWNLOAD", "FROM_URI", url);
        Intent cached = await(CACHE + "ALREADY_IN_CACHE");
        assertEquals(url, cached.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, cached.getStringExtra(EXTRA + "TO_PATH"));
        // No service is started for a cached URL, and the service leaves the foreground.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void failedDownloadsEndInError() throws Exception {
        // A 404 and an HTML page both end with ERROR as the last status, leave the URL uncached
        // and leave no file at its path.
        for (String url : new String[] {url("/missing"), url("/page")}) {
            broadcasts.clear();
            assertTrue(service.downloadItem(url));
            runNext(FileDownloader.class);
            await(CACHE + "ERROR");
            assertEquals("ERROR", statuses(url).get(statuses(url).size() - 1));
            assertFalse(service.isItemCached(url));
            assertFalse(new File(service.getItemPath(url)).exists());
        }
    }

    @Test
    public void cancelDownloadStopsARunningDownload() throws Exception {
        String url = url("/slow.mp3");
        service.downloadItem(url);
        ServiceController<FileDownloader> downloader = runNext(FileDownloader.class);
        // Waits for the DOWNLOADING status, so the cancel hits a running transfer rather than a
        // queued one.
        await(broadcasts, CACHE + "STATUS_CHANGE", "DOWNLOADING");

        service.cancelDownload(url);
        // cancelDownload starts the downloader with a cancel request; that intent is passed to the
        // running downloader instance with a new start id, so it reaches the active transfer.
        downloader.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await(broadcasts, CACHE + "STATUS_CHANGE", "CANCELLED");
        // The cancelled item keeps CANCELLED as its status, is not cached, and its partial file is
        // gone.
        assertEquals(CacheItem.ItemStatus.CANCELLED, service.getItem(url).status);
        assertFalse(service.isItemCached(url));
        assertFalse(new File(service.getItemPath(url)).exists());
    }

    @Test
    public void deleteRemovesACachedFile() throws Exception {
        String url = url("/three.mp3");
        String path = download(url);

        command("DELETE", "FROM_URI", url);
        Intent deleted = await(CACHE + "DELETED");
        assertEquals(url, deleted.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, deleted.getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isItemCached(url));
    }

    @Test
    public void saveCacheThenLoadCacheKeepsTheEntries() throws Exception {
        // cache6 has no saved file, so the loader reports ERROR and the service carries on with
        // its current map.
        service.switchCache("cache6");
        runNext(AudioCacheLoader.class);
        await(CACHE + "ERROR");
        service.setItemStatus("k", CacheItem.ItemStatus.DOWNLOADED);
        service.setItemFlag("k", true);
        CacheItem before = service.getItem("k");

        // Without FILENAME the save uses the current cache name, cache6, as both the SAVED
        // broadcast and AudioCacheMap.load from disk confirm.
        command("SAVE_CACHE", null, null);
        runNext(AudioCacheSaver.class);
        assertEquals("cache6", await(CACHE + "SAVED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(AudioCacheMap.load(app, "cache6", 10).isItemCached("k"));

        // LOAD_CACHE replaces the entries: the item is a new object but keeps its flag and status.
        command("LOAD_CACHE", null, null);
        runNext(AudioCacheLoader.class);
        assertEquals("cache6", await(CACHE + "LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(before != service.getItem("k"));
        assertTrue(service.isItemCached("k"));
        assertEquals(CacheItem.ItemStatus.DOWNLOADED, service.getItem("k").status);

        broadcasts.clear();
        // Loading a file that was never saved ends in ERROR.
        command("LOAD_CACHE", "FILENAME", "nothing6");
        runNext(AudioCacheLoader.class);
        await(CACHE + "ERROR");
    }

    @Test
    public void switchCacheAndMergeAndDeleteCache() throws Exception {
        // cacheB is written to disk directly, without the service, so switching to it has
        // something to load.
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setItemFlag("b", true);
        other.save(app, "cacheB");
        service.setItemFlag("u", true);
        // Loading cacheA fails, yet entry u stays cached, so a failed load leaves the current
        // entries in place.
        service.switchCache("cacheA");
        runNext(AudioCacheLoader.class);
        await(CACHE + "ERROR");
        assertTrue(service.isItemCached("u"));
        service.setItemFlag("a", true);

        // The saver for cacheA must come off the queue before the loader for cacheB, since runNext
        // drops whatever it passes over.
        service.switchCache("cacheB");
        runNext(AudioCacheSaver.class);
        runNext(AudioCacheLoader.class);
        assertEquals("cacheB", await(CACHE + "LOADED").getStringExtra(EXTRA + "FILENAME"));
        // cacheA on disk now holds a, while the live map holds only cacheB's entries.
        assertTrue(AudioCacheMap.load(app, "cacheA", 10).isItemCached("a"));
        assertTrue(service.isItemCached("b"));
        assertFalse(service.isItemCached("a"));

        broadcasts.clear();
        // Loads cacheA, reported as LOADED with its name, merges it into the live map so both a
        // and b are cached, then removes the cacheA file; the removal may come after the
        // broadcast, hence the wait.
        service.mergeAndDeleteCache("cacheA");
        runNext(AudioCacheLoader.class);
        assertEquals("cacheA", await(CACHE + "LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(service.isItemCached("a"));
        assertTrue(service.isItemCached("b"));
        waitUntil(() -> !app.getFileStreamPath("cacheA").exists());
    }

    @Test
    public void downloadForAnOldCacheIsRecordedByTheUpdater() throws Exception {
        String url = url("/four.mp3");
        // The download is queued while cache8a is current, and the cache switches before the
        // downloader runs.
        service.switchCache("cache8a");
        runNext(AudioCacheLoader.class);
        service.downloadItem(url);
        service.switchCache("cache8b");
        runNext(FileDownloader.class);
        // The finished item belongs to a cache that is no longer current, so AudioCacheUpdater
        // records it in the saved cache8a file and the live cache8b map does not get it.
        runNext(AudioCacheUpdater.class);

        Intent downloaded = await(CACHE + "DOWNLOADED");
        assertEquals(url, downloaded.getStringExtra(EXTRA + "FROM_URI"));
        String path = downloaded.getStringExtra(EXTRA + "TO_PATH");
        AudioCacheMap saved = AudioCacheMap.load(app, "cache8a", 10);
        assertTrue(saved.isItemCached(url));
        assertEquals(path, saved.getItemPath(url));
        assertTrue(new File(path).exists());
        assertFalse(service.isItemCached(url));
    }

    @Test
    public void pastItsCapacityTheCacheDeletesAFile() throws Exception {
        // A map of capacity 1 registered under cache9 is used once the service switches to that
        // name, so a second entry evicts the first.
        AudioCacheService.registerCache("cache9", new AudioCacheMap(1, null));
        service.switchCache("cache9");
        String first = url("/five.mp3");
        String path = download(first);

        // Queueing the second URL adds an entry and pushes the map past capacity before any
        // download runs; DELETED carries the first URL and its path.
        service.downloadItem(url("/six.mp3"));
        Intent deleted = await(CACHE + "DELETED");
        assertEquals(first, deleted.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(path, deleted.getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.hasItemFile(first));
    }
}
