/*
 * Callback told when the status of a cache key changes.
 */
package com.fenrono.iran.amardig;

public interface StatusListener {
    void onStatusChanged(String key, CacheItem.ItemStatus status);
}
