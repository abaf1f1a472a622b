/*
 * Tests the support helpers. Each AppAssert check passes on good input and otherwise throws
 * AppException with the given message, UUID.generate gives distinct standard 36-character UUID
 * strings, and App.main prints its greeting to standard output.
 */
package infrastructure.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import infrastructure.support.exception.AppAssert;
import infrastructure.support.exception.AppException;
import infrastructure.support.utils.UUID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Test;

import com.selvero.app.App;

public class SupportTest {

	/**
	 * Passes only if the assertion throws AppException with message "bad"; returning normally
	 * fails the test.
	 */
	private static void assertFails(Runnable assertion) {
		try {
			assertion.run();
			fail("no AppException");
		} catch (AppException e) {
			assertEquals("bad", e.getMessage());
		}
	}

	@Test
	public void assertionsPassOnGoodInputAndThrowWithTheMessage() {
		AppAssert.isNull(null, "bad");
		AppAssert.notNull(1, "bad");
		AppAssert.equals("a", "a", "bad");
		AppAssert.notEquals("a", "b", "bad");
		// nullOrEquals accepts either a null first argument or one equal to the second.
		AppAssert.nullOrEquals(null, "b", "bad");
		AppAssert.nullOrEquals("a", "a", "bad");
		AppAssert.empty(Collections.emptyList(), "bad");
		assertFails(() -> AppAssert.isNull(1, "bad"));
		assertFails(() -> AppAssert.notNull(null, "bad"));
		assertFails(() -> AppAssert.equals("a", "b", "bad"));
		assertFails(() -> AppAssert.notEquals("a", "a", "bad"));
		assertFails(() -> AppAssert.nullOrEquals("a", "b", "bad"));
		assertFails(() -> AppAssert.empty(Collections.singletonList(1), "bad"));
	}

	@Test
	public void generateGivesANewHyphenatedUuid() {
		String id = UUID.generate();
		assertEquals(36, id.length());
		// Round-tripping through java.util.UUID shows the text is already in canonical lowercase
		// hyphenated form.
		assertEquals(id, java.util.UUID.fromString(id).toString());
		assertNotEquals(id, UUID.generate());
	}

	@Test
	public void appPrintsTheGreeting() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output, and the finally block restores it even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			App.main(new String[] { "ignored" });
		} finally {
			System.setOut(out);
		}
		// trim drops surrounding whitespace such as a trailing line ending.
		assertEquals("Hello World!", printed.toString().trim());
	}

}
