/*
 * Boots the web context from mvc-test.xml once per class and drives it through MockMvc. The tests
 * check that controllers are scanned, that cached paths are answered without rerunning the
 * controller, that failed assertions become 400 responses and that multipart posts are parsed. A
 * separate test starts its own context to check that closing it stops the cache sweep timer
 * thread.
 */
package infrastructure.spring.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import system.application.CacheTestController;

public class MvcConfigurerTest {

	/**
	 * Shared by all tests and built once in startApplication.
	 */
	private static MockMvc mockMvc;

	private static XmlWebApplicationContext start() {
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setServletContext(new MockServletContext());
		context.setConfigLocation("classpath:mvc-test.xml");
		// refresh loads the XML beans, and the servlet context has to be set before it runs.
		context.refresh();
		return context;
	}

	@BeforeClass
	public static void startApplication() {
		mockMvc = MockMvcBuilders.webAppContextSetup(start()).build();
	}

	/**
	 * Fails the test unless the status is 200, then returns the body as text.
	 */
	private String body(String path) throws Exception {
		return mockMvc.perform(get(path)).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void scansSystemApplicationAndBasePackage() throws Exception {
		// Only needs a 200 from a controller in system.application, and the scan query keeps this
		// cache key apart from the other test's keys.
		body("/cached/object?scan");
		mockMvc.perform(get("/check").param("name", "bob"))
				.andExpect(content().string("hello bob"));
	}

	@Test
	public void answersCachedPathsWithoutRunningTheController() throws Exception {
		// The counter is static and other tests may already have run the controller, so only
		// differences from this starting value are checked.
		int calls = CacheTestController.calls;
		String text = body("/cached/text");
		assertEquals(text, body("/cached/text"));
		String object = body("/cached/object?q=1");
		assertEquals(object, body("/cached/object?q=1"));
		// Four requests on two keys ran the controller twice, so each second request came from the
		// cache.
		assertEquals(calls + 2, CacheTestController.calls);
		// The text path ran first, so the object call saw calls + 2, and the map is written as
		// JSON.
		assertEquals("{\"calls\":" + (calls + 2) + "}", object);

		// A different query string is a different key, so the controller runs again.
		body("/cached/object?q=2");
		assertEquals(calls + 3, CacheTestController.calls);
		body("/cached/report.txt");
		body("/cached/report.txt");
		// Both report.txt requests reach the controller, which brings the count to calls + 5.
		assertEquals(calls + 5, CacheTestController.calls);
	}

	@Test
	public void failedAssertionGivesBadRequestWithItsMessage() throws Exception {
		mockMvc.perform(get("/check")).andExpect(status().isBadRequest())
				.andExpect(content().string("name is required"));
	}

	@Test
	public void multipartPostReachesMultipartFile() throws Exception {
		// Hand-built multipart body with boundary b, carrying a five-byte part named file.
		String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello\r\n--b--\r\n";
		mockMvc.perform(post("/upload").contentType("multipart/form-data; boundary=b")
				.content(body.getBytes(StandardCharsets.UTF_8)))
				.andExpect(content().string("a.txt 5"));
	}

	@Test
	public void closingTheContextStopsTheCacheSweepTimer() throws Exception {
		// Snapshot of the live threads, so that only threads started by the new context are
		// counted.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		XmlWebApplicationContext context = start();
		List<Thread> timers = new ArrayList<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer-N by default.
			if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		assertEquals(1, timers.size());
		context.close();
		// Waits up to five seconds for the thread to end after the context closes.
		timers.get(0).join(5000);
		assertFalse(timers.get(0).isAlive());
	}

}
