/*
 * Service that downloads files from URIs to local paths one at a time on a single worker thread
 * and reports each download through local broadcasts: DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED
 * or ERROR. Each start intent becomes a Download that is queued on the executor and kept in the
 * downloads list, and a CANCEL intent flags every queued or running download with the same source
 * URI. The list is changed only on the main thread, where onStartCommand adds and finished posts
 * the removal, and the service stops itself once the list is empty. Every broadcast repeats the
 * source URI, target path and audio cache file name so receivers can match it to their request.
 */
package com.fenrono.iran.amardig;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader extends Service {
    /**
     * Minimum time in milliseconds between two PROGRESS broadcasts for one download.
     */
    private static final long PROGRESS_INTERVAL = 500;

    private final ArrayList<Download> downloads = new ArrayList<>();
    private ExecutorService executor;
    private Handler mainHandler;
    private LocalBroadcastManager broadcastManager;
    /**
     * The latest start id; stopSelf(lastStartId) stops the service only if no newer start has
     * arrived since.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flags every remaining download so the worker loop stops reading; shutdown still lets
        // queued ones run, and they then report CANCELLED without connecting.
        for (Download download : downloads)
            download.cancelled = true;
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        String fromUri = intent.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");

        if ("com.fenrono.iran.amardig.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            // Cancelling only sets the flag: a running download notices it between reads and a
            // queued one when it starts.
            for (Download download : downloads)
                if (download.fromUri.equals(fromUri))
                    download.cancelled = true;
            // With nothing queued or running, no finished call will come to stop the service, so
            // this start is stopped here.
            if (downloads.isEmpty())
                stopSelf(startId);
        } else {
            Download download = new Download(intent);
            downloads.add(download);
            executor.execute(download);
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs on the worker thread; the removal is posted to the main thread so the list is never
     * changed from the worker.
     */
    private void finished(final Download download) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                downloads.remove(download);
                if (downloads.isEmpty())
                    stopSelf(lastStartId);
            }
        });
    }

    private class Download implements Runnable {
        final Intent request;
        final String fromUri;
        final String toPath;
        volatile boolean cancelled;

        Download(Intent request) {
            this.request = request;
            fromUri = request.getStringExtra("com.fenrono.iran.amardig.extra.FROM_URI");
            toPath = request.getStringExtra("com.fenrono.iran.amardig.extra.TO_PATH");
        }

        private Intent broadcast(String action) {
            Intent broadcast = new Intent(action);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            broadcast.putExtra("com.fenrono.iran.amardig.extra.FROM_URI", fromUri);
            broadcast.putExtra("com.fenrono.iran.amardig.extra.TO_PATH", toPath);
            broadcast.putExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME",
                    request.getStringExtra("com.fenrono.iran.amardig.extra.AUDIO_CACHE_FILENAME"));
            return broadcast;
        }

        private void sendError(String message) {
            Intent broadcast = broadcast("com.fenrono.iran.amardig.FileDownloader.broadcast.ERROR");
            broadcast.putExtra("com.fenrono.iran.amardig.extra.ERROR_MESSAGE", message);
            broadcastManager.sendBroadcast(broadcast);
        }

        @Override
        public void run() {
            try {
                if (cancelled)
                    broadcastManager.sendBroadcast(broadcast("com.fenrono.iran.amardig.FileDownloader.broadcast.CANCELLED"));
                else
                    download();
            } finally {
                // In a finally block so the service can still stop when download throws an
                // unchecked exception.
                finished(this);
            }
        }

        private void download() {
            broadcastManager.sendBroadcast(broadcast("com.fenrono.iran.amardig.FileDownloader.broadcast.DOWNLOADING"));

            File file = new File(toPath);
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection)new URL(fromUri).openConnection();
                String accept = request.getStringExtra("com.fenrono.iran.amardig.extra.ACCEPT_HEADER");
                if (accept != null)
                    connection.setRequestProperty("Accept", accept);

                int responseCode = connection.getResponseCode();
                // Any status outside 2xx, such as 404, is an error, and no file has been opened
                // yet.
                if ((responseCode < 200) || (responseCode >= 300)) {
                    sendError("HTTP " + responseCode + " " + connection.getResponseMessage());
                    return;
                }

                String contentType = connection.getContentType();
                ArrayList<String> unacceptable = request.getStringArrayListExtra("com.fenrono.iran.amardig.extra.UNACCEPTABLE_MIME_TYPES");
                if ((contentType != null) && (unacceptable != null)) {
                    // Keeps only the bare MIME type, so "Text/HTML; charset=utf-8" becomes
                    // "text/html" before the lookup in the list.
                    String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                    if (unacceptable.contains(mimeType)) {
                        sendError("Unacceptable content type " + mimeType);
                        return;
                    }
                }

                // -1 when the server sends no length; the completeness check below is then skipped
                // and PROGRESS carries -1 as the total.
                long total = connection.getContentLength();
                long current = 0;
                long lastProgress = 0;
                InputStream in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                // The flag is checked before each read, so a cancel takes effect once the current
                // read returns.
                while (!cancelled && ((count = in.read(buffer)) >= 0)) {
                    out.write(buffer, 0, count);
                    current += count;
                    long now = System.currentTimeMillis();
                    // lastProgress starts at 0, so the first block always sends PROGRESS; later
                    // ones are at least 500 ms apart.
                    if (now - lastProgress >= PROGRESS_INTERVAL) {
                        lastProgress = now;
                        Intent progress = broadcast("com.fenrono.iran.amardig.FileDownloader.broadcast.PROGRESS");
                        progress.putExtra("com.fenrono.iran.amardig.extra.PROGRESS_BYTES", current);
                        progress.putExtra("com.fenrono.iran.amardig.extra.TOTAL_BYTES", total);
                        broadcastManager.sendBroadcast(progress);
                    }
                }
                in.close();
                out.close();
                out = null;

                // Getting less than a known length counts as a failure: 1000 of 2048 bytes deletes
                // the partial file and reports the counts.
                if (!cancelled && (total >= 0) && (current != total)) {
                    file.delete();
                    sendError("Incomplete download: " + current + " of " + total + " bytes");
                    return;
                }

                // A cancel during the loop leaves a partial file, which is removed.
                if (cancelled) {
                    file.delete();
                    broadcastManager.sendBroadcast(broadcast("com.fenrono.iran.amardig.FileDownloader.broadcast.CANCELLED"));
                    return;
                }

                Intent downloaded = broadcast("com.fenrono.iran.amardig.FileDownloader.broadcast.DOWNLOADED");
                downloaded.putExtra("com.fenrono.iran.amardig.extra.AUTOPLAY",
                        request.getBooleanExtra("com.fenrono.iran.amardig.extra.AUTOPLAY", false));
                PendingIntent autoplayIntent = request.getParcelableExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT");
                if (autoplayIntent != null)
                    downloaded.putExtra("com.fenrono.iran.amardig.extra.AUTOPLAY_INTENT", autoplayIntent);
                broadcastManager.sendBroadcast(downloaded);
            } catch (IOException e) {
                // Closing before delete releases the file; a close failure is ignored because an
                // error is already being reported.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException closeError) {
                        // the download failed already
                    }
                }
                file.delete();
                // An IO failure after a cancel was requested is reported as CANCELLED, not ERROR.
                if (cancelled)
                    broadcastManager.sendBroadcast(broadcast("com.fenrono.iran.amardig.FileDownloader.broadcast.CANCELLED"));
                else
                    sendError(e.toString());
            } finally {
                // Runs on every path, including the early returns for a bad status or content
                // type.
                if (connection != null)
                    connection.disconnect();
            }
        }
    }
}
