/*
 * Lets code read and update cache entries by key: the CacheItem, its file and temporary paths,
 * cached flag, status and size.
 */
package com.fenrono.iran.amardig;

public interface AudioCacheListener {
    CacheItem getItem(String key);

    boolean hasItemFile(String key);

    boolean isItemCached(String key);

    String getItemPath(String key);

    String getItemTempPath(String key);

    void setItemFlag(String key, boolean flag);

    void setItemStatus(String key, CacheItem.ItemStatus status);

    void setItemStatusWithSize(String key, int size, CacheItem.ItemStatus status);

    void setItemSize(String key, int size);
}
