/*
 * Checks LRUCache's two limits. By age, entries expire after a validity in milliseconds. By
 * capacity, the least recently used entry is evicted.
 */
package it.milevo.util.cache;

import static org.junit.Assert.*;

import org.junit.Test;

public class LRUCacheTest {

	@Test
	public void entriesExpireAfterTheValidity() throws Exception {
		LRUCache cache = new LRUCache(50L);
		cache.put("k", "v");
		assertEquals("v", cache.get("k"));
		assertTrue(cache.containsKey("k"));
		// 80 ms exceeds the 50 ms validity. The expired entry is then gone from get, containsKey
		// and size alike.
		Thread.sleep(80);
		assertNull(cache.get("k"));
		assertFalse(cache.containsKey("k"));
		assertEquals(0, cache.size());
	}

	@Test
	public void noExpiryAtMinusOneAndZero() throws Exception {
		// Neither -1 nor 0 makes entries expire.
		LRUCache live = new LRUCache(-1);
		LRUCache news = new LRUCache(0);
		live.put("k", "v");
		news.put("k", "v");
		Thread.sleep(20);
		assertEquals("v", live.get("k"));
		assertEquals("v", news.get("k"));
	}

	@Test
	public void fullCacheDropsTheLeastRecentlyUsed() {
		LRUCache cache = new LRUCache(2, 60000);
		cache.put("a", "1");
		cache.put("b", "2");
		// Reading a leaves b as the least recently used, so adding c at capacity 2 evicts b.
		cache.get("a");
		cache.put("c", "3");
		assertEquals("1", cache.get("a"));
		assertNull(cache.get("b"));
		assertEquals("3", cache.get("c"));
		assertEquals(2, cache.size());
	}
}
