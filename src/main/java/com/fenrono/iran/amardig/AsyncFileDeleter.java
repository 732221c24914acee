/*
 * Deletes a file on a new background thread and passes the result of File.delete to the callback
 * on the main thread, so UI code can react without blocking.
 */
package com.fenrono.iran.amardig;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class AsyncFileDeleter {
    public interface DeleteCallback {
        void onDeleteResult(boolean success);
    }

    private final DeleteCallback callback;

    public AsyncFileDeleter(DeleteCallback callback) {
        this.callback = callback;
    }

    public void execute(final String path) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // False if the file was missing or could not be removed.
                final boolean success = new File(path).delete();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDeleteResult(success);
                    }
                });
            }
        }).start();
    }
}
