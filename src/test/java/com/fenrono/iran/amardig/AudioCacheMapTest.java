/*
 * Checks AudioCacheMap under Robolectric on four points. The setters create entries and report
 * each status change once. createTempPath hands out a fresh path in the cache directory for each
 * call. mergeFrom takes in another map's entries in one direction only. A map of limited capacity
 * drops its least recently used entry and reports that deletion to the callback given at
 * construction.
 */
package com.fenrono.iran.amardig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    @Test
    public void settersCreateEntriesAndOnlyStatusChangesAreReported() {
        // The first argument is the capacity and the second the deletion callback; null leaves the
        // callback unset, which these ten-slot maps never need.
        AudioCacheMap map = new AudioCacheMap(10, null);
        final List<String> changes = new ArrayList<>();
        // statusListener is a plain field, so it applies to every later setter call; the list
        // records key:status pairs in the order they are reported.
        map.statusListener = (key, status) -> changes.add(key + ":" + status);

        // Reading a key that was never set gives false, an empty path and UNKNOWN status, so the
        // getters work before any setter.
        assertFalse(map.hasItemFile("a"));
        assertEquals("", map.getItemPath("a"));
        assertEquals(CacheItem.ItemStatus.UNKNOWN, map.getItem("a").status);
        // A size alone does not make hasItemFile true; the path set next does.
        map.setItemSize("a", 3);
        assertFalse(map.hasItemFile("a"));
        map.setItemPath("a", "/a");
        assertTrue(map.hasItemFile("a"));
        // Having a path is not enough for isItemCached; without the flag the item still counts as
        // not cached.
        assertFalse(map.isItemCached("a"));
        map.setItemStatus("a", CacheItem.ItemStatus.QUEUED);
        // A repeated QUEUED, and a second DOWNLOADED with a new size, are not reported again, yet
        // the later size of 9 still replaces 7, as the size check below shows.
        map.setItemStatus("a", CacheItem.ItemStatus.QUEUED);
        map.setItemStatusWithSize("a", 7, CacheItem.ItemStatus.DOWNLOADED);
        map.setItemStatusWithSize("a", 9, CacheItem.ItemStatus.DOWNLOADED);
        // Setting a status on an unseen key creates the entry and reports it like any other
        // change.
        map.setItemStatus("b", CacheItem.ItemStatus.READY);
        assertEquals(Arrays.asList("a:QUEUED", "a:DOWNLOADED", "b:READY"), changes);
        assertEquals(9, map.getItem("a").size);

        // Two temp paths for one key differ, only the last is kept as the key's temp path, both
        // lie in the cache directory, and neither creates a file.
        String first = map.createTempPath("c");
        String second = map.createTempPath("c");
        assertNotEquals(first, second);
        assertEquals(second, map.getItemTempPath("c"));
        assertEquals(new File(map.getCacheDirectory()), new File(first).getParentFile());
        assertFalse(new File(first).exists());
    }

    @Test
    public void mergeFromTakesInTheOtherMapsEntries() {
        AudioCacheMap map = new AudioCacheMap(10, null);
        map.setItemPath("k1", "/p1");
        map.setItemFlag("k1", true);
        map.setItemStatus("k2", CacheItem.ItemStatus.ERROR);
        AudioCacheMap other = new AudioCacheMap(10, null);
        other.setItemPath("k2", "/p2");
        other.setItemFlag("k2", true);
        other.setItemStatusWithSize("k2", 5, CacheItem.ItemStatus.DOWNLOADED);
        other.setItemStatus("k3", CacheItem.ItemStatus.QUEUED);

        // Afterwards k1 keeps its own path and flag, k2's ERROR entry gives way to other's path,
        // flag, DOWNLOADED status and size 5, and k3 is added.
        map.mergeFrom(other);
        assertTrue(map.isItemCached("k1"));
        assertEquals("/p1", map.getItemPath("k1"));
        assertTrue(map.isItemCached("k2"));
        assertEquals("/p2", map.getItemPath("k2"));
        assertEquals(CacheItem.ItemStatus.DOWNLOADED, map.getItemStatus("k2"));
        assertEquals(5, map.getItem("k2").size);
        assertEquals(CacheItem.ItemStatus.QUEUED, map.getItemStatus("k3"));
        // The merge goes one way: other does not gain k1.
        assertFalse(other.hasItemFile("k1"));
        // Flagging k3 in other after the merge does not reach map, so the two maps share no entry
        // state.
        other.setItemFlag("k3", true);
        assertFalse(map.isItemCached("k3"));
    }

    @Test
    public void pastItsCapacityTheLeastRecentlyUsedItemIsDropped() throws Exception {
        // A one-byte file and a non-empty directory sit in Robolectric's cache directory; the test
        // expects the directory's eviction to be reported with ok false.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File kept = new File(dir, "kept");
        Files.write(kept.toPath(), new byte[] {1});
        File undeletable = new File(dir, "undeletable");
        assertTrue(new File(undeletable, "inside").mkdirs());
        final List<String> deleted = new ArrayList<>();
        AudioCacheMap map = new AudioCacheMap(2, (key, path, ok) -> deleted.add(key + ":" + path + ":" + ok));
        map.setItemPath("k1", kept.getPath());
        map.setItemPath("k2", undeletable.getPath());
        // Touching k1 makes k2 the least recently used of the two entries, so adding k3 past the
        // capacity of 2 evicts k2.
        map.getItem("k1");

        map.setItemFlag("k3", true);
        // The callback may arrive later, so the test idles until the list fills.
        AudioCacheServiceTest.waitUntil(() -> !deleted.isEmpty());
        assertEquals(Arrays.asList("k2:" + undeletable.getPath() + ":false"), deleted);
        // The entry is dropped even though its file could not be deleted, while k1's entry and
        // file are left alone.
        assertFalse(map.hasItemFile("k2"));
        assertTrue(map.hasItemFile("k1"));
        assertTrue(kept.exists());
    }
}
