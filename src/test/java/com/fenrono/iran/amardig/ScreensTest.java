/*
 * Exercises every player screen end to end under Robolectric. Each test opens all screens in
 * ScreenHost.SCREENS through the launcher intent and checks what they list, play and show.
 * Playback and metadata come from Robolectric's shadow player and retriever, primed for fixed data
 * sources, and playlist files that need a network read come from a local HTTP server. Loading,
 * fetching and metadata reads report back through the main looper, so the tests wait with
 * ScreenHost.await before they inspect the latest toast, dialog or started service.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.Collections;

/** Each of the 19 player screens, opened as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Locations of the items the screens list at positions 0 to 2. The player and metadata shadows
     * are primed by these exact strings.
     */
    private static final String TRACK1 = "https://audio.example.org/amardig/track1.mp3";
    private static final String TRACK2 = "https://audio.example.org/amardig/track2.mp3";
    private static final String RADIO = "https://audio.example.org/amardig/radio.m3u";

    /**
     * Calls the list's long-click listener directly with a null view and passes the position as
     * both position and id, so the screen's handler is reached without a real touch.
     */
    private static void longPress(AudioplayerActivity screen, int position) {
        ListView list = screen.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    // The text of the track info dialog shown after the given one.
    private static String awaitInfoDialog(final Dialog previous) {
        // Waits for an alert dialog that differs from the previous one, is showing, and is not the
        // progress dialog. ProgressDialog extends AlertDialog and would otherwise match.
        ScreenHost.await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != previous && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void opensWithThePlaylistOfItsManagerExpandedAndSavedFirstThenLoadedFromTheFile() throws Exception {
        for (Class<? extends AudioplayerActivity> cls : ScreenHost.SCREENS) {
            AudioplayerActivity screen = ScreenHost.open(cls);
            // On the first open, every screen lists the same three titles from the playlist it
            // starts with.
            assertEquals(cls.getSimpleName(), Arrays.asList("Track 1", "Track 2", "Radio"), ScreenHost.titles(screen));
            int[] listLocation = new int[2];
            screen.getListView().getLocationInWindow(listLocation);
            // The list's top, in window coordinates, must be at least the action bar's height, and
            // the bar must have a height at all, so the list does not sit under the bar.
            assertTrue("list below the action bar", listLocation[1] >= screen.getActionBar().getHeight()
                    && screen.getActionBar().getHeight() > 0);
            if (cls == Audioplayer_1588849222_a1a0b06da6.class) {
                continue; // no PlaylistManager: its playlist is expanded in place, not saved
            }
            // The first open must have written the playlist to the screen's own file.
            String file = screen.getPlaylistFileName();
            assertTrue(cls.getSimpleName(), screen.getFileStreamPath(file).exists());
            // what the saved file holds is what the screen lists next time
            Playlist saved = new Playlist.PlaylistExpander("saved", "Saved").expand(new String[] { TRACK2 },
                    new String[] { "Saved track" }, new String[] { "" }, new String[] { "audio/mpeg" }).build();
            // The screen's file is overwritten with a one-track playlist before the screen is
            // opened again. Listing only "Saved track" on that second open shows the screen loads
            // from the file instead of rebuilding its playlist.
            new Playlist.PlaylistLoader(saved).save(screen, file);
            assertEquals(cls.getSimpleName(), Collections.singletonList("Saved track"), ScreenHost.titles(ScreenHost.open(cls)));
        }
    }

    @Test
    public void tapPlaysTheFetchedTrackAndShowsAKeptFetchError() throws Exception {
        // Gives TRACK1 a 1000 ms duration and no preparation delay, so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK1), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Serves only /empty.m3u. The other playlist location requested below is one the server
        // does not hold.
        HttpServer server = LoopbackServer.start(Collections.singletonMap("/empty.m3u", "#EXTM3U\n"));
        String base = LoopbackServer.base(server);
        try {
            for (Class<? extends AudioplayerActivity> cls : ScreenHost.SCREENS) {
                AudioplayerActivity screen = ScreenHost.open(cls);
                // Tapping position 0 fetches the track and then starts the audio service, so the
                // test waits for that start request before running the service.
                screen.getListView().performItemClick(null, 0, 0);
                ScreenHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
                AudioService service = (AudioService) ScreenHost.runServices().get(0);
                // The service's player must hold TRACK1 as its data source and be in the STARTED
                // state, which shows that the tap reached playback.
                assertEquals(cls.getSimpleName(), DataSource.toDataSource(TRACK1),
                        shadowOf(service.player).getDataSource());
                assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(service.player).getState());

                // a playlist file without an entry (-3), and one the server does not have (-1)
                screen.showPlaylist(new Playlist.PlaylistExpander("errors", "Errors").expand(
                        new String[] { base + "/empty.m3u", base + "/missing.m3u" }, new String[] { "E", "M" },
                        new String[] { "", "" }, new String[] { "audio/x-mpegurl", "audio/x-mpegurl" }).build());
                for (int i = 0; i < 2; i++) {
                    // Resetting the toasts first means the wait below sees only the toast from
                    // this tap.
                    ShadowToast.reset();
                    screen.getListView().performItemClick(null, i, i);
                    ScreenHost.await(() -> ShadowToast.getLatestToast() != null);
                    // The screen keeps the last fetch error. Its message must start with the text
                    // for its code and equal the toast that was shown.
                    String kept = screen.getFetchErrorMessage();
                    assertTrue(cls.getSimpleName() + ": " + kept,
                            kept.startsWith(i == 0 ? "No playable entry" : "Unable to read"));
                    assertEquals(kept, ShadowToast.getTextOfLatestToast());
                }
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void longPressShowsTheTrackInfoOfTheItemPressed() {
        // Metadata is set up for TRACK1 only. TRACK2 has none, and RADIO makes the retriever
        // throw, which gives the three cases checked below.
        ShadowMediaMetadataRetriever.addMetadata(TRACK1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist One");
        ShadowMediaMetadataRetriever.addMetadata(TRACK1, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album One");
        ShadowMediaMetadataRetriever.addMetadata(TRACK1, MediaMetadataRetriever.METADATA_KEY_GENRE, "Genre One");
        ShadowMediaMetadataRetriever.addMetadata(TRACK1, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addMetadata(TRACK1, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title One");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(RADIO), new IllegalArgumentException());
        for (Class<? extends AudioplayerActivity> cls : ScreenHost.SCREENS) {
            String name = cls.getSimpleName();
            AudioplayerActivity screen = ScreenHost.open(cls);
            longPress(screen, 0);
            Dialog progress = ShadowDialog.getLatestDialog();
            // The long press first shows a progress dialog under dialog id 3 while the metadata is
            // read.
            assertTrue(name, progress instanceof ProgressDialog && progress == shadowOf(screen).getDialogById(3));
            String info = awaitInfoDialog(progress);
            assertNull(name, shadowOf(screen).getDialogById(3)); // removed (the shadow does not dismiss it)
            // Artist and album must both appear, while genre, year or title are accepted as
            // alternatives, so a screen may show any one of those three.
            assertTrue(name + ": " + info, info.contains("Artist One") && info.contains("Album One")
                    && (info.contains("Genre One") || info.contains("1999") || info.contains("Title One")));
            assertTrue(name + ": " + info, info.contains("Track 1") || info.contains(TRACK1));

            // no readable metadata: the item's own values, in a dialog built anew
            Dialog first = ShadowAlertDialog.getLatestAlertDialog();
            longPress(screen, 1);
            info = awaitInfoDialog(first);
            assertTrue(name + ": " + info, info.contains("Track 2") || info.contains(TRACK2));
            assertFalse(name + ": " + info, info.contains("Artist One") || info.contains("Track 1")
                    || info.contains(TRACK1));

            ShadowToast.reset();
            longPress(screen, 2);
            ScreenHost.await(() -> ShadowToast.getLatestToast() != null);
            // When the retriever throws, the screen shows the unable_to_get_track_info toast and
            // dialog id 3 is no longer present.
            assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
            assertNull(name, shadowOf(screen).getDialogById(3));
        }
    }
}
