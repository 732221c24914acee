/*
 * Keeps per-key audio cache records (file path, temp path, cached flag, status, size) in a
 * least-recently-used map with a capacity limit, and saves them to an app-private file. Every
 * public setter goes through obtainItem. It creates the record on first use and evicts the least
 * recent records beyond the capacity, handing each evicted file to AsyncFileDeleter and reporting
 * the result to the delete listener. Lookups and setters share this object's monitor, and status
 * changes notify the status listener outside it. save and load use the same field order, so
 * records come back in recency order.
 */
package com.fenrono.iran.amardig;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AudioCacheMap implements AudioCacheListener {
    public interface FileDeleteListener {
        void onFileDeleted(String fromUri, String path, boolean deleted);
    }

    /**
     * With capacity 0, obtainItem evicts each new record at once, so lookups on EMPTY always miss
     * and setters change a record nothing keeps.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Maximum number of records; at zero or below, trimToCapacity empties the map on every
     * insertion.
     */
    private final int capacity;
    // access order: the least recently used item comes first
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);
    StatusListener statusListener;
    FileDeleteListener deleteListener;

    public AudioCacheMap(int capacity, FileDeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /**
     * Unsynchronized, so callers must hold this map's monitor. A new record goes in at the most
     * recent end before trimming, so with capacity 1 or more it is never the one evicted.
     */
    private CacheItem obtainItem(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key);
            items.put(key, item);
            trimToCapacity();
        }
        return item;
    }

    private void trimToCapacity() {
        Iterator<CacheItem> iterator = items.values().iterator();
        // Example with capacity 2: put A, put B, get A gives order B, A; adding C makes the size
        // 3, so B is removed and its file deleted, leaving A, C.
        while ((items.size() > capacity) && iterator.hasNext()) {
            CacheItem eldest = iterator.next();
            iterator.remove();
            deleteItemFile(eldest.key, eldest.path);
        }
    }

    private void deleteItemFile(final String key, final String path) {
        // A record with an empty path or a missing file is dropped without deleting anything or
        // notifying the listener.
        if ((path.length() <= 0) || !new File(path).exists())
            return;
        new AsyncFileDeleter(new AsyncFileDeleter.DeleteCallback() {
            @Override
            public void onDeleteResult(boolean success) {
                // Read when the result arrives, not when deletion starts, so a listener set or
                // cleared meanwhile is the one used.
                FileDeleteListener listener = deleteListener;
                if (listener != null)
                    listener.onFileDeleted(key, path, success);
            }
        }).execute(path);
    }

    /**
     * Returns the live record held by the map, not a copy, or CacheItem.empty() when the key is
     * absent.
     */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        if (item == null)
            return CacheItem.empty();
        return item;
    }

    public synchronized CacheItem.ItemStatus getItemStatus(String key) {
        CacheItem item = items.get(key);
        if (item == null)
            return CacheItem.ItemStatus.UNKNOWN;
        return item.status;
    }

    public synchronized boolean hasItemFile(String key) {
        CacheItem item = items.get(key);
        return (item != null) && (item.path.length() > 0);
    }

    public synchronized boolean isItemCached(String key) {
        CacheItem item = items.get(key);
        return (item != null) && item.cached;
    }

    public synchronized String getItemPath(String key) {
        CacheItem item = items.get(key);
        if (item == null)
            return "";
        return item.path;
    }

    public synchronized String getItemTempPath(String key) {
        CacheItem item = items.get(key);
        if (item == null)
            return "";
        return item.tempPath;
    }

    public synchronized void setItemPath(String key, String path) {
        obtainItem(key).path = path;
    }

    public synchronized void setItemFlag(String key, boolean flag) {
        obtainItem(key).cached = flag;
    }

    public void setItemStatus(String key, CacheItem.ItemStatus status) {
        CacheItem.ItemStatus previous;
        synchronized (this) {
            // The old status is read and the new one written under one lock, so the comparison
            // below sees the status this call replaced.
            previous = getItemStatus(key);
            obtainItem(key).status = status;
        }
        StatusListener listener = statusListener;
        // Notifies only on a real change; a new key compares against UNKNOWN, so setting UNKNOWN
        // on it stays silent.
        if ((previous != status) && (listener != null))
            listener.onStatusChanged(key, status);
    }

    public void setItemStatusWithSize(String key, int size, CacheItem.ItemStatus status) {
        // Size is written in its own locked section before the status, so another thread may
        // briefly see the new size with the old status.
        synchronized (this) {
            obtainItem(key).size = size;
        }
        setItemStatus(key, status);
    }

    public synchronized void setItemSize(String key, int size) {
        obtainItem(key).size = size;
    }

    public String getCacheDirectory() {
        return new File(AmardigApplication.getContext().getCacheDir(), "audio").getAbsolutePath();
    }

    /**
     * Draws random UUID names under the cache directory until one does not exist; the file is not
     * created, only its path stored as the key's tempPath.
     */
    public synchronized String createTempPath(String key) {
        File file;
        do {
            file = new File(getCacheDirectory(), UUID.randomUUID().toString());
        } while (file.exists());
        String path = file.getAbsolutePath();
        obtainItem(key).tempPath = path;
        return path;
    }

    // the other map's entries replace the entries of the same key
    public void mergeFrom(AudioCacheMap other) {
        // Locks this map, then the other, and copies fields into this map's own records, so the
        // maps share no CacheItem objects; each new key may evict and delete this map's least
        // recent records.
        synchronized (this) {
            synchronized (other) {
                for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                    CacheItem from = entry.getValue();
                    CacheItem item = obtainItem(entry.getKey());
                    item.path = from.path;
                    item.tempPath = from.tempPath;
                    item.cached = from.cached;
                    item.status = from.status;
                    item.size = from.size;
                }
            }
        }
    }

    /**
     * Format: record count, then per record key, path, tempPath, cached, status name and size,
     * written least recent first so load rebuilds the same recency.
     */
    public synchronized void save(Context context, String fileName) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(fileName, Context.MODE_PRIVATE)));
        try {
            out.writeInt(items.size());
            for (CacheItem item : items.values()) {
                out.writeUTF(item.key);
                out.writeUTF(item.path);
                out.writeUTF(item.tempPath);
                out.writeBoolean(item.cached);
                out.writeUTF(item.status.name());
                out.writeInt(item.size);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Reads the format written by save; the map comes back with no listeners, and a truncated file
     * ends in EOFException.
     */
    public static AudioCacheMap load(Context context, String fileName, int capacity) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)));
        try {
            AudioCacheMap cache = new AudioCacheMap(capacity, null);
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                // If the file holds more records than capacity, the oldest are evicted while
                // loading, and since their paths are already set, their files are deleted.
                CacheItem item = cache.obtainItem(in.readUTF());
                item.path = in.readUTF();
                item.tempPath = in.readUTF();
                item.cached = in.readBoolean();
                // valueOf throws IllegalArgumentException for a name that is not an ItemStatus
                // constant.
                item.status = CacheItem.ItemStatus.valueOf(in.readUTF());
                item.size = in.readInt();
            }
            return cache;
        } finally {
            in.close();
        }
    }
}
