/*
 * Runs the config file through its life cycle on the one shared host. A broken file from the first
 * start is kept aside and defaults are written, an out-of-range hand edit is clamped and written
 * back, and an unreadable file on reload keeps the last good settings.
 */
package scribe.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class ScribeConfigTest {
	@Test
	void brokenFileIsKeptAndDefaultsAreWrittenThenAHandEditHolds() throws Exception {
		// Starting the host runs the first load, so the .broken copy and the default file exist
		// only after this call.
		TestHost.host();
		Path dir = TestHost.GAME_DIR.resolve("config/scribe");
		Path file = dir.resolve("config.json");

		assertEquals(TestHost.BROKEN_CONFIG, Files.readString(dir.resolve("config.json.broken")));
		assertTrue(Files.readString(file).contains("\"fastScrollPages\": 10"));
		assertEquals(10, ScribeConfig.get().fastScrollPages);
		String written = Files.readString(file);

		Files.writeString(file, written.replace("\"fastScrollPages\": 10", "\"fastScrollPages\": 500"));
		// A null from reload means the file was read; the hand-set 500 is expected clamped to the
		// maximum and rewritten as 100.
		assertNull(ScribeConfig.reload());
		assertEquals(ScribeConfig.MAX_FAST_SCROLL_PAGES, ScribeConfig.get().fastScrollPages);
		assertTrue(Files.readString(file).contains("\"fastScrollPages\": 100"));

		Files.writeString(file, "[");
		// A non-null result reports the read failure, and the clamped value from before is still
		// in force.
		assertNotNull(ScribeConfig.reload());
		assertEquals(ScribeConfig.MAX_FAST_SCROLL_PAGES, ScribeConfig.get().fastScrollPages);

		// The other tests find the settings as the first start wrote them.
		Files.writeString(file, written);
		assertNull(ScribeConfig.reload());
	}
}
