/*
 * Parameterized over the manager classes, the test checks one shared contract. Saving and
 * reloading keeps every public playlist field, and loading reports stale, missing and unnamed
 * files. Expanding appends string-array resources to the current playlist and can save it, saving
 * with no current playlist fails, and a CANCEL start command ends later loads and expands. The
 * boolean status helpers answer from the status stored in shared preferences. Requests go through
 * handle, which builds the service, calls onHandleIntent reflectively, destroys it and idles the
 * main looper so broadcasts arrive, then returns them.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs each of the 19 playlist managers as Android runs an IntentService: created, its start command
 * (CANCEL) on the main thread, each request handled by onHandleIntent, destroyed when done. Each manager
 * is reached through its own static helpers (prefix getter, load-intent factory, status reader, current
 * playlist getter/setter), found by their signatures since their names differ.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extras share this one prefix, while actions and broadcasts use each manager's own prefix.
     */
    private static final String EXTRA = "com.fenrono.iran.amardig.PlaylistManager.extra.";
    /**
     * The four array fields that an expand appends resource arrays to, in the same order as the
     * resource ids used below.
     */
    private static final String[] TRACK_FIELDS = { "files", "titles", "descriptions", "trackTypes" };

    /**
     * {0} puts the manager name into each test's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        // each manager and the four fields it copies from the current playlist into the expander
        return Arrays.asList(new Object[][] {
            { "1588844827_70ff9e972c", "creator image annotation license" },
            { "1588845983_53c163d738", "title subtitle description imagePath" },
            { "1588846083_0200d46468", "currentIndex shuffleMode currentPosition repeatMode" },
            { "1588846179_7efa2a883b", "description category author artwork" },
            { "1588846272_f861bf40ab", "description category author coverImage" },
            { "1588846361_093760b47c", "title artist description artwork" },
            { "1588846475_11e20ffd91", "author artwork description category" },
            { "1588846578_e4905d2aed", "description author imageUrl version" },
            { "1588846676_e8b73d4b0b", "description image creator info" },
            { "1588846816_6fd2d7a027", "creator info annotation image" },
            { "1588846893_a6a0e2e3b5", "description coverImage author category" },
            { "1588847710_45df346e92", "timestamp author description coverArt" },
            { "1588847791_4070236a20", "title artist description imageUrl" },
            { "1588847870_9d5acd29bd", "author baseUrl artworkUrl language" },
            { "1588848824_a50d931cba", "creator location info image" },
            { "1588848904_83b8935334", "artist artwork album genre" },
            { "1588848996_cc0b6fe123", "files titles descriptions trackTypes" },
            { "1588849071_cc7868e880", "author category description imageUrl" },
            { "1588849161_e6d2b753fb", "source author description imageUrl" },
        });
    }

    private final Class<? extends IntentService> cls;
    private final List<String> copied;
    private final List<Intent> received = new ArrayList<>();
    private Application app;
    private String prefix;
    private BroadcastReceiver receiver;

    public PlaylistManagerTest(String name, String copied) throws Exception {
        // The class name is built from the parameter, and asSubclass fails at construction if the
        // class is not an IntentService.
        cls = Class.forName("com.fenrono.iran.amardig.Audioplayer_" + name + "_PlaylistManager")
                .asSubclass(IntentService.class);
        this.copied = Arrays.asList(copied.split(" "));
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The prefix getter is the static, non-private, parameterless method returning String;
        // action. and broadcast. are appended to it directly, and its last character is dropped to
        // name the preferences file.
        prefix = (String) helper(String.class).invoke(null);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String b : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR" }) {
            filter.addAction(prefix + "broadcast." + b);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // The current playlist is static state, so it is cleared to keep one test from seeing
        // another's.
        setCurrent(null);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void savesThenLoadsThePlaylist() throws Exception {
        Playlist p = playlist();
        setCurrent(p);
        // single asserts exactly one broadcast for the request.
        Intent saved = single(handle(request("SAVE").putExtra(EXTRA + "FILENAME", "list.dat")));
        assertEquals(prefix + "broadcast.PLAYLIST_SAVED", saved.getAction());
        assertEquals("list.dat", saved.getStringExtra(EXTRA + "FILENAME"));

        setCurrent(null);
        // The load-intent factory takes a context and a file name, and its intent goes through the
        // same handle path.
        Intent loaded = single(handle((Intent) helper(Intent.class, Context.class, String.class)
                .invoke(null, app, "list.dat")));
        assertEquals(prefix + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        // The loaded broadcast names the playlist id, the status becomes FRESH, and the current
        // playlist is a new object equal to the saved one in every public field, arrays compared
        // by content.
        assertEquals(p.id, loaded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist current = current();
        assertNotSame(p, current);
        for (Field f : Playlist.class.getFields()) {
            assertTrue(f.getName(), Objects.deepEquals(f.get(p), f.get(current)));
        }
    }

    @Test
    public void reportsStaleMissingAndUnnamedFiles() throws Exception {
        setCurrent(playlist());
        handle(request("SAVE").putExtra(EXTRA + "FILENAME", "list.dat"));
        RandomAccessFile file = new RandomAccessFile(app.getFileStreamPath("list.dat"), "rw");
        // Overwrites the first eight bytes, read as the save time, with a time two hours back;
        // 7,200,000 ms exceeds the MAX_AGE_MILLISECS of 3,600,000, so the load reports STALE.
        file.writeLong(System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        file.close();
        received.clear();

        Intent stale = single(handle(request("LOAD").putExtra(EXTRA + "FILENAME", "list.dat")
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", 60 * 60 * 1000L)));
        assertResult("PLAYLIST_NOT_LOADED", PlaylistStatus.STALE, stale);
        // A missing file is NOT_FOUND on the not-loaded broadcast, while a LOAD without FILENAME
        // is an ERROR broadcast with ERROR_LOADING.
        assertResult("PLAYLIST_NOT_LOADED", PlaylistStatus.NOT_FOUND,
                single(handle(request("LOAD").putExtra(EXTRA + "FILENAME", "missing.dat"))));
        assertResult("ERROR", PlaylistStatus.ERROR_LOADING, single(handle(request("LOAD"))));
    }

    @Test
    public void expandsTheCurrentPlaylistFromTheArraysAndSavesIt() throws Exception {
        Playlist p = playlist();
        setCurrent(p);
        // All four arrays, a file name and SAVE_AFTER_EXPANDING produce two broadcasts in order:
        // expanded, then saved.
        List<Intent> results = handle(request("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(EXTRA + "FILENAME", "expanded.dat")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
        assertEquals(2, results.size());
        assertEquals(prefix + "broadcast.PLAYLIST_EXPANDED", results.get(0).getAction());
        assertEquals(p.id, results.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(prefix + "broadcast.PLAYLIST_SAVED", results.get(1).getAction());

        Playlist expanded = current();
        // The expanded playlist is the very object AudioService holds.
        assertSame(expanded, AudioService.getPlaylist());
        assertEquals(p.id, expanded.id);
        // Non-array copied fields must equal the original's; the array fields are checked below.
        for (String name : copied) {
            Field f = Playlist.class.getField(name);
            if (!Arrays.asList(TRACK_FIELDS).contains(name)) {
                assertEquals(name, f.get(p), f.get(expanded));
            }
        }
        Resources res = app.getResources();
        int[] arrays = { R.array.playlist_files, R.array.playlist_titles, R.array.playlist_descriptions,
                R.array.playlist_track_types };
        // Reads expanded.dat back with Playlist's own loader, so the saved file is checked as well
        // as the live playlist.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(app, "expanded.dat");
        for (int i = 0; i < TRACK_FIELDS.length; i++) {
            Field f = Playlist.class.getField(TRACK_FIELDS[i]);
            List<Object> expected = new ArrayList<>();
            // Only when a manager copies the track arrays does the original single track come
            // first, e.g. files becomes the old file followed by the resource entries; other
            // managers start from the resource entries alone.
            if (copied.contains(TRACK_FIELDS[i])) {
                expected.addAll(Arrays.asList((String[]) f.get(p)));
            }
            expected.addAll(Arrays.asList(res.getStringArray(arrays[i])));
            assertArrayEquals(TRACK_FIELDS[i], expected.toArray(), (String[]) f.get(expanded));
            assertArrayEquals(TRACK_FIELDS[i], expected.toArray(), (String[]) f.get(loader.getPlaylist(app)));
        }

        setCurrent(null);
        // With no current playlist, expanding fails with ERROR_EXPANDING.
        assertResult("ERROR", PlaylistStatus.ERROR_EXPANDING, single(handle(request("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files))));
    }

    @Test
    public void savingWithoutCurrentPlaylistIsAnError() throws Exception {
        // Saving with no current playlist fails with ERROR_SAVING, which also becomes the stored
        // status.
        assertResult("ERROR", PlaylistStatus.ERROR_SAVING,
                single(handle(request("SAVE").putExtra(EXTRA + "FILENAME", "list.dat"))));
        assertEquals(PlaylistStatus.ERROR_SAVING, status());
    }

    @Test
    public void cancelEndsTheLoadAndTheExpand() throws Exception {
        setCurrent(playlist());
        handle(request("SAVE").putExtra(EXTRA + "FILENAME", "list.dat"));
        setCurrent(null);
        received.clear();

        // The CANCEL start command is delivered first, so the load handled afterwards on the same
        // instance ends as CANCELLED_LOADING and leaves no current playlist.
        ServiceController<? extends IntentService> service = Robolectric.buildService(cls, request("CANCEL"))
                .create().startCommand(0, 1);
        onHandleIntent(service.get(), request("LOAD").putExtra(EXTRA + "FILENAME", "list.dat"));
        shadowOf(Looper.getMainLooper()).idle();
        assertResult("ERROR", PlaylistStatus.CANCELLED_LOADING, single(received));
        assertEquals(null, current());

        received.clear();
        setCurrent(playlist());
        // The same instance stays cancelled, so the expand also ends, reporting
        // CANCELLED_EXPANDING and storing it as the status.
        onHandleIntent(service.get(), request("EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.playlist_files));
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertResult("ERROR", PlaylistStatus.CANCELLED_EXPANDING, single(received));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    }

    @Test
    public void statusHelpersAnswerFromTheSavedStatus() throws Exception {
        // With nothing stored, the status is UNKNOWN.
        assertEquals(PlaylistStatus.UNKNOWN, status());
        List<Method> helpers = new ArrayList<>();
        // Unlike helper, this search also takes private methods: static, returning boolean, taking
        // one ContextWrapper; exactly three are expected.
        for (Method m : cls.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == boolean.class
                    && Arrays.equals(m.getParameterTypes(), new Class<?>[] { ContextWrapper.class })) {
                m.setAccessible(true);
                helpers.add(m);
            }
        }
        assertEquals(3, helpers.size());
        for (PlaylistStatus s : new PlaylistStatus[] { PlaylistStatus.LOADING, PlaylistStatus.EXPANDING,
                PlaylistStatus.SAVING, PlaylistStatus.FRESH }) {
            // Writes the status straight to the preferences file named by the prefix minus its
            // last character, under STATUS, and status must read it back.
            app.getSharedPreferences(prefix.substring(0, prefix.length() - 1), Context.MODE_PRIVATE).edit()
                    .putString("STATUS", s.name()).commit();
            assertEquals(s, status());
            for (Method m : helpers) {
                String n = m.getName();
                // isLoading/isSaving count expanding too, as isLoadingOrExpanding/isSavingOrExpanding do
                boolean expected = s == PlaylistStatus.EXPANDING
                        || n.contains("Loading") && s == PlaylistStatus.LOADING
                        || n.contains("Saving") && s == PlaylistStatus.SAVING;
                assertEquals(n + " at " + s, expected, m.invoke(null, app));
            }
        }
    }

    // -- the manager's own helpers, and running it

    private Method helper(Class<?> returns, Class<?>... params) {
        // Takes the first static, non-private method with exactly this return type and parameter
        // list, so each such signature is expected to be unique in the manager; no match throws an
        // AssertionError naming the class.
        for (Method m : cls.getDeclaredMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && !Modifier.isPrivate(m.getModifiers())
                    && m.getReturnType() == returns && Arrays.equals(m.getParameterTypes(), params)) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " has no helper returning " + returns.getSimpleName());
    }

    private void setCurrent(Playlist p) throws Exception {
        // The setter is the static void method taking a Playlist, so invoke gets null as its
        // receiver.
        helper(void.class, Playlist.class).invoke(null, p);
    }

    private Playlist current() throws Exception {
        return (Playlist) helper(Playlist.class).invoke(null);
    }

    private PlaylistStatus status() throws Exception {
        // The status reader takes a ContextWrapper, and the Application is passed as one.
        return (PlaylistStatus) helper(PlaylistStatus.class, ContextWrapper.class).invoke(null, app);
    }

    private Intent request(String action) {
        // An explicit intent to the manager class, with action prefix plus action. plus the name
        // and no data.
        return new Intent(prefix + "action." + action, null, app, cls);
    }

    private List<Intent> handle(Intent intent) throws Exception {
        // Cleared first so only this request's broadcasts are returned.
        received.clear();
        // Only create is called, with no start command, so no CANCEL is applied.
        ServiceController<? extends IntentService> service = Robolectric.buildService(cls, intent).create();
        // onHandleIntent runs on the test thread rather than a worker, so the work is done before
        // destroy.
        onHandleIntent(service.get(), intent);
        service.destroy();
        // Broadcasts are delivered when the main looper idles, so the list is copied only after
        // that.
        shadowOf(Looper.getMainLooper()).idle();
        return new ArrayList<>(received);
    }

    private void onHandleIntent(IntentService service, Intent intent) throws Exception {
        // getDeclaredMethod finds the manager's own override, and setAccessible is needed since
        // the method is not public.
        Method m = cls.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, intent);
    }

    private Intent single(List<Intent> results) {
        assertEquals(1, results.size());
        return results.get(0);
    }

    private void assertResult(String broadcast, PlaylistStatus status, Intent result) {
        assertEquals(prefix + "broadcast." + broadcast, result.getAction());
        assertEquals(status.name(), result.getStringExtra(EXTRA + "STATUS"));
    }

    private static Playlist playlist() throws Exception {
        Playlist p = new Playlist();
        // Each public String field gets its own name plus " of the list", so each copied text
        // field has a distinct value to compare; the other fields get fixed values, and the four
        // arrays hold one track.
        for (Field f : Playlist.class.getFields()) {
            if (f.getType() == String.class) {
                f.set(p, f.getName() + " of the list");
            }
        }
        p.timestamp = 1588844827000L;
        p.currentIndex = 2;
        p.currentPosition = 61000L;
        p.shuffleMode = true;
        p.repeatMode = 1;
        p.files = new String[] { "https://audio.example.org/old.mp3" };
        p.titles = new String[] { "Old" };
        p.descriptions = new String[] { "An old track" };
        p.trackTypes = new String[] { "audio/mpeg" };
        return p;
    }
}
