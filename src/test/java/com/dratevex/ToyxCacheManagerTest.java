/*
 * Tests the file cache of Toyxs behind ToyxCacheManager's singleton. It checks that a cached Toyx
 * reads back whole only while the SDK keeps the private key it was cached under. It also checks
 * the order in which entries are dropped once the cache passes its size limit. The entries are
 * built offline from one small info JSON, so their files have equal size and limits can be set in
 * multiples of one entry.
 */
package com.dratevex;

import static org.junit.Assert.assertEquals;

import com.dratevex.cache.ToyxCacheManager;
import com.dratevex.entity.Toyx;

import java.io.File;

import org.junit.Test;

public class ToyxCacheManagerTest extends ToyxCloudTestBase {
	private static final String INFO = "{\"modelsnapshot\": {\"id\": 1, \"environment\": \"test\", \"time\": 0, \"model\": {\"id\": 2,"
			+ " \"name\": \"Block\", \"description\": \"\", \"creationtime\": 0, \"company\": {\"id\": 3, \"name\": \"Blocks\"}}},"
			+ " \"toyxattributes\": [{\"name\": \"level\", \"value\": \"1\"}]}";

	@Test
	public void aCachedToyxReadsBackWholeUnderItsAppTokenOnly() throws Exception {
		Toyx rex = fetched(REX);
		Toyx cached = ToyxCacheManager.getInstance().getCachedToyx(REX);
		assertEquals(rex.getModelSnapshot().toString(), cached.getModelSnapshot().toString());
		assertEquals(rex.attrNameSet(), cached.attrNameSet());
		for (String name : rex.attrNameSet()) {
			assertEquals(rex.get(name), cached.get(name));
		}

		Dratevex.initialize(context, PUBLIC_KEY, "another-private-key");
		// After initializing with another private key, the same file no longer yields the Toyx,
		// and the lookup throws TOYX_NOT_FOUND.
		assertCode(DratevexException.TOYX_NOT_FOUND, () -> ToyxCacheManager.getInstance().getCachedToyx(REX));
	}

	@Test
	public void overTheSizeLimitExpiredGoFirstThenTheOldestCleanThenTheOldestDirty() throws Exception {
		ToyxCacheManager cache = ToyxCacheManager.getInstance();
		// While entries are written the size limit is Long.MAX_VALUE, so nothing is dropped before
		// the limit under test is set.
		cache.setLimits(1, Long.MAX_VALUE);
		cache.cacheToyx(toyx("toyx-e"));
		cache.setDirty("toyx-e", true);
		long size = new File(context.getFilesDir(), "toyx-e").length();
		// This pause makes toyx-e more than a second older than the rest; below it is dropped even
		// though it is dirty, which marks it as the expired entry.
		Thread.sleep(1100);
		cache.cacheToyx(toyx("toyx-d"));
		cache.setDirty("toyx-d", true);
		// The short pauses give each file a later time, so the oldest entry is well defined.
		Thread.sleep(5);
		cache.cacheToyx(toyx("toyx-c"));
		Thread.sleep(5);

		// Three entries of the same size reach the limit.
		cache.setLimits(1, size * 3);
		// Four entries of size s now face a limit of 3s. Expired toyx-e goes, and then toyx-c as
		// the oldest clean entry. Dirty toyx-d stays although it is older than toyx-c.
		cache.cacheToyx(toyx("toyx-n"));
		assertCached(false, "toyx-e", "toyx-c");
		assertCached(true, "toyx-d", "toyx-n");

		cache.setDirty("toyx-n", true);
		Thread.sleep(5);
		// With a limit of half an entry and only dirty entries left, the older toyx-d is dropped,
		// while toyx-n, written again just now, stays.
		cache.setLimits(1, size / 2);
		cache.cacheToyx(toyx("toyx-n"));
		assertCached(false, "toyx-d");
		assertCached(true, "toyx-n");
	}

	private static Toyx toyx(String toyxId) {
		Toyx toyx = new Toyx(toyxId);
		toyx.fromInfoJson(INFO);
		return toyx;
	}

	private static void assertCached(boolean cached, String... toyxIds) {
		for (String toyxId : toyxIds) {
			boolean found;
			try {
				// A missing entry may throw instead of giving null, so both count as not cached.
				found = ToyxCacheManager.getInstance().getCachedToyx(toyxId) != null;
			} catch (DratevexException e) {
				found = false;
			}
			assertEquals(toyxId, cached, found);
		}
	}
}
