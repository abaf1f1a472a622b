/*
 * Unit tests of ResponseBodyCacheManager, built from Properties mapping paths to seconds and
 * probed with mock GET requests, covering mapping precedence, path trimming and expiry.
 */
package infrastructure.spring.web.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ResponseBodyCacheManagerTest {

	private static MockHttpServletRequest request(String path) {
		return new MockHttpServletRequest("GET", path);
	}

	@Test
	public void exactMappingWinsAndZeroSecondsOrNullValueIsNotCached() {
		Properties mappings = new Properties();
		mappings.setProperty("/a/*", "60");
		mappings.setProperty("/a/b", "0");
		ResponseBodyCacheManager manager = new ResponseBodyCacheManager(mappings);
		manager.cache(request("/a/b"), "b");
		manager.cache(request("/a/c"), "c");
		manager.cache(request("/a/d"), null);
		assertNull(manager.getCachedReturnValue(request("/a/b")));
		assertEquals("c", manager.getCachedReturnValue(request("/a/c")));
		assertNull(manager.getCachedReturnValue(request("/a/d")));
	}

	@Test
	public void addCacheMappingTrimsAndIgnoresBlankPaths() {
		ResponseBodyCacheManager manager = new ResponseBodyCacheManager(new Properties());
		manager.addCacheMapping(null, 60);
		manager.addCacheMapping(" ", 60);
		// The entry is stored under /k for 60 seconds, but a lookup finds nothing while /k has no
		// mapping.
		manager.cache("/k", "v", 60);
		assertNull(manager.getCachedReturnValue(request("/k")));
		// The surrounding spaces are trimmed, so this maps /k and the stored value becomes
		// visible.
		manager.addCacheMapping(" /k ", 60);
		assertEquals("v", manager.getCachedReturnValue(request("/k")));
	}

	@Test
	public void elementExpiresAfterItsSecondsAndIsNotServedBeforeTheSweep() {
		// An element given zero seconds is already expired when it is created.
		assertTrue(new Element("x", 0).isExpired());
		assertFalse(new Element("x", 60).isExpired());
		ResponseBodyCacheManager manager = new ResponseBodyCacheManager(new Properties());
		manager.addCacheMapping("/e", 60);
		manager.cache("/e", "old", 0);
		// The expired entry is still held, yet the lookup returns null instead of the stale value.
		assertNull(manager.getCachedReturnValue(request("/e")));
	}

}
