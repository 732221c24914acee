/*
 * Base for the player screens. onCreate wires the long press and asks the subclass to load its
 * playlist; with a PlaylistManager the answer comes as a local broadcast, and the receiver either
 * lists the manager's playlist or starts a single EXPAND. List positions index the items array
 * built by showPlaylist, which both click paths read. A tap hands the item to TrackFetcher through
 * a wrapper that toasts the message the screen kept. A long press reads TrackInfo on a worker
 * thread and posts one of three screen-made callbacks back to the main thread, while
 * trackInfoRequest blocks a second request until it is cleared.
 */
package com.fenrono.iran.amardig;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * What the player screens share: the screen loads its playlist and lists its tracks; a tap fetches and plays
 * the track of an item, a long press shows the item's track info in dialog 2 (dialog 3 shows the progress).
 * Each screen gives its own callbacks, fields and PlaylistManager.
 */
abstract class AudioplayerActivity extends ListActivity {
    /**
     * Prefix for the keys of the extras put on the EXPAND intent.
     */
    private static final String EXTRA_PREFIX = "com.fenrono.iran.amardig.PlaylistManager.extra.";

    private final TrackFetcher trackFetcher = new TrackFetcher();
    /**
     * Bound to the main looper, so results posted from the track info thread run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver playlistReceiver;
    /**
     * Set true only in the receiver and never reset here, so one activity instance starts EXPAND
     * at most once.
     */
    private boolean expandRequested;
    /**
     * Starts empty and is replaced by showPlaylist; index i is the item shown at list position i.
     */
    private AudioItem[] items = new AudioItem[0];
    /**
     * Non-null while a track info read is pending. The failure path clears it, and the success
     * paths leave clearing to the screen's callbacks through endTrackInfoRequest.
     */
    private Thread trackInfoRequest;
    /**
     * Read only when dialog 2 is created.
     */
    private String trackInfoText = "";

    // Loads the playlist and lists it: through the screen's PlaylistManager (loadPlaylist(prefix, loadIntent)),
    // or, without one, with expandPlaylist().
    abstract void loadPlaylist();

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    /**
     * Made afresh for each tap; its onError runs before the base reads getFetchErrorMessage.
     */
    abstract TrackFetcher.FetchListener createFetchListener(AudioItem item);

    // The error message the fetch listener kept.
    abstract String getFetchErrorMessage();

    /**
     * Gets only non-null info. Since the base clears trackInfoRequest itself only on failure, this
     * callback must end the request or later long presses are ignored.
     */
    abstract TrackInfoCallback createTrackInfoCallback(AudioItem item);

    /**
     * Run on the main thread when TrackInfo.read returns null; like the callback, it must end the
     * request.
     */
    abstract Runnable createNoTrackInfoRunnable(AudioItem item);

    /**
     * Run on the main thread after trackInfoRequest has been cleared, when the read threw a
     * RuntimeException.
     */
    abstract Runnable createTrackInfoErrorRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                requestTrackInfo(items[position]);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        loadPlaylist();
    }

    @Override
    protected void onDestroy() {
        // Null when the screen lists its playlist without a PlaylistManager, since only
        // loadPlaylist(prefix, intent) registers a receiver.
        if (playlistReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        }
        super.onDestroy();
    }

    String getPlaylistFileName() {
        // For example, Audioplayer_1588845983_53c163d738 gives
        // Audioplayer_1588845983_53c163d738.playlist. The name is used as the file to save to and
        // as the new playlist's id.
        return getClass().getSimpleName() + ".playlist";
    }

    /**
     * Asks the PlaylistManager with this action prefix to load the playlist; when it is not loaded, the manager
     * expands a new playlist from the playlist arrays and saves it.
     */
    final void loadPlaylist(String actionPrefix, Intent loadIntent) {
        // Action names are the prefix plus a fixed suffix: prefix p. gives
        // p.broadcast.PLAYLIST_LOADED.
        final String loaded = actionPrefix + "broadcast.PLAYLIST_LOADED";
        final String expanded = actionPrefix + "broadcast.PLAYLIST_EXPANDED";
        final Intent expandIntent = new Intent(actionPrefix + "action.EXPAND");
        // Sends EXPAND to the same component that handles the load intent.
        expandIntent.setComponent(loadIntent.getComponent());
        expandIntent.putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files);
        expandIntent.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles);
        expandIntent.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions);
        expandIntent.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
        expandIntent.putExtra(EXTRA_PREFIX + "FILENAME", getPlaylistFileName());
        expandIntent.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
        playlistReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LOADED and EXPANDED show the manager's current playlist; NOT_LOADED and ERROR
                // fall to the expand branch.
                if (loaded.equals(intent.getAction()) || expanded.equals(intent.getAction())) {
                    showPlaylist(getCurrentPlaylist());
                } else if (!expandRequested) {
                    // not loaded: expand once (an ERROR of that EXPAND or of its SAVE does not start another)
                    expandRequested = true;
                    // The manager's current playlist becomes a new one whose id is the file name
                    // before EXPAND starts.
                    Playlist playlist = new Playlist();
                    playlist.id = getPlaylistFileName();
                    setCurrentPlaylist(playlist);
                    startService(expandIntent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(loaded);
        filter.addAction(expanded);
        filter.addAction(actionPrefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(actionPrefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load starts, so its broadcasts find the receiver in place.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(loadIntent);
    }

    // A playlist of the playlist arrays, built without a PlaylistManager.
    final Playlist expandPlaylist() {
        Resources resources = getResources();
        // Titled with the activity's title; the four resource arrays describe the tracks.
        return new Playlist.PlaylistExpander(getPlaylistFileName(), String.valueOf(getTitle()))
                .expand(resources.getStringArray(R.array.playlist_files),
                        resources.getStringArray(R.array.playlist_titles),
                        resources.getStringArray(R.array.playlist_descriptions),
                        resources.getStringArray(R.array.playlist_track_types))
                .build();
    }

    final void showPlaylist(Playlist playlist) {
        // The length comes from files, so titles, descriptions and trackTypes must be at least as
        // long or indexing throws.
        items = new AudioItem[playlist.files.length];
        String[] titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = new AudioItem(playlist.titles[i], playlist.files[i], playlist.descriptions[i],
                    playlist.trackTypes[i]);
            titles[i] = items[i].title;
        }
        // One row per title, in item order, so a row's position indexes items.
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        final TrackFetcher.FetchListener listener = createFetchListener(items[position]);
        // Wraps the screen's listener. After its onError runs, the message the screen holds is
        // toasted, and a null message shows nothing.
        trackFetcher.fetch(items[position], new TrackFetcher.FetchListener() {
            @Override
            public void onTrackFetched(Track track) {
                listener.onTrackFetched(track);
            }

            @Override
            public void onError(String message, int code) {
                listener.onError(message, code);
                String kept = getFetchErrorMessage();
                if (kept != null) {
                    Toast.makeText(AudioplayerActivity.this, kept, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    final void play(Track track) {
        startService(AudioService.createPlayIntent(this, track));
    }

    // Reads the item's track info off the main thread, unless a request is still on.
    final void requestTrackInfo(final AudioItem item) {
        // Only one read runs at a time; a long press during a pending read does nothing.
        if (trackInfoRequest != null) {
            return;
        }
        // The three outcomes are made on the main thread before the worker starts.
        final TrackInfoCallback callback = createTrackInfoCallback(item);
        final Runnable noTrackInfo = createNoTrackInfoRunnable(item);
        final Runnable failure = createTrackInfoErrorRunnable();
        // Dialog 3 goes up before the read; each outcome is left to remove it.
        showDialog(3);
        trackInfoRequest = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TrackInfo info = TrackInfo.read(item.location);
                    // A null read posts noTrackInfo; a non-null one posts a wrapper that calls
                    // callback.onTrackInfo(info).
                    handler.post(info == null ? noTrackInfo : new Runnable() {
                        @Override
                        public void run() {
                            callback.onTrackInfo(info);
                        }
                    });
                } catch (RuntimeException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared on the main thread before the error runnable, so a later
                            // long press can start a new read.
                            trackInfoRequest = null;
                            failure.run();
                        }
                    });
                }
            }
        });
        trackInfoRequest.start();
    }

    final void endTrackInfoRequest() {
        trackInfoRequest = null;
    }

    // Dialog 2's text: the given values that are set, one a line.
    final void setTrackInfoText(String... values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            if (value != null && value.length() > 0) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(value);
            }
        }
        trackInfoText = text.toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 2) {
            // The message is taken when the dialog is built, so new text needs dialog 2 removed
            // before it is shown again.
            return new AlertDialog.Builder(this)
                    .setMessage(trackInfoText)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        if (id == 3) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            return dialog;
        }
        return super.onCreateDialog(id);
    }
}
