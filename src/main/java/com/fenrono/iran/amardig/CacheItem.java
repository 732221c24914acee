/*
 * Holds one cache entry's key, file and temporary paths, cached flag, status and size; new items
 * start READY with empty paths, and empty() gives a keyless placeholder marked UNKNOWN.
 */
package com.fenrono.iran.amardig;

public class CacheItem {
    public enum ItemStatus {
        UNKNOWN,
        READY,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        CANCELLED,
        ERROR
    }

    String key;
    String path = "";
    String tempPath = "";
    boolean cached;
    ItemStatus status = ItemStatus.READY;
    int size;

    CacheItem(String key) {
        this.key = key;
    }

    public static CacheItem empty() {
        CacheItem item = new CacheItem("");
        item.status = ItemStatus.UNKNOWN;
        return item;
    }
}
