/*
 * Tests the settings screen, its presets and enchantment-colour screen, the guide book's command
 * and key, and SettingsLayout's rules for when a switch is blocked. The first test changes
 * config.json on disk, so it keeps the file's text. Its finally block writes that text back and
 * reloads ScribeConfig, expecting reload to return null. Key bindings are made with the host's
 * bind command before the key is pressed.
 */
package scribe.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import host.Host;

import scribe.TestHost;
import scribe.client.GuideBook;
import scribe.config.ScribeConfig;

class SettingsScreensTest {
	/**
	 * The saved settings file; the tests read it to see what a change wrote.
	 */
	private static final Path CONFIG = TestHost.GAME_DIR.resolve("config/scribe/config.json");

	@Test
	void settingsPresetsAndEnchantColoursAreWritten() throws Exception {
		Host host = TestHost.host();
		// Closes any open screen before the command opens the settings.
		host.input("close");
		String before = Files.readString(CONFIG);
		try {
			assertTrue(host.input("/books settings").contains("Opened " + SettingsScreen.class.getName()));
			host.input("click Invert scroll: OFF");
			// Done closes the screen and writes config.json, which then holds invertScroll true.
			assertEquals("The screen closed\n", host.input("click Done"));
			assertTrue(Files.readString(CONFIG).contains("\"invertScroll\": true"));

			host.input("modmenu");
			host.input("click Presets...");
			// The Vanilla preset returns to the settings screen with Enchantment colours inactive,
			// and sets writingOnly both in memory and on disk.
			assertTrue(host.input("click Vanilla").contains("Opened " + SettingsScreen.class.getName()));
			assertTrue(host.input("screen").contains("widget: Enchantment colours... (inactive)"));
			host.input("close");
			assertTrue(ScribeConfig.get().writingOnly);
			assertTrue(Files.readString(CONFIG).contains("\"writingOnly\": true"));
		} finally {
			host.input("close");
			Files.writeString(CONFIG, before);
			assertNull(ScribeConfig.reload());
		}

		// These steps run after the restore: the first click turns the style from Classic to
		// Ribbon in enchant_colors.json, and the second turns it back from Ribbon.
		host.input("bind scribe.key.settings o");
		assertTrue(host.input("key o").contains("Opened " + SettingsScreen.class.getName()));
		host.input("click Enchantment colours...");
		host.input("click Style: Classic");
		assertTrue(Files.readString(TestHost.GAME_DIR.resolve("config/scribe/enchant_colors.json")).contains("\"style\": \"ribbon\""));
		host.input("click Style: Ribbon");
		host.input("close");
	}

	@Test
	void guideOpensByCommandAndKey() {
		Host host = TestHost.host();
		host.input("close");
		assertTrue(host.input("/books guide").contains("Opened " + GuideBook.GuideScreen.class.getName()));
		assertTrue(host.input("screen").contains("text: by " + GuideBook.AUTHOR));
		host.input("close");
		// Before the bind, j has no key mapping, so the guide key starts unbound.
		assertEquals("No key mapping is bound to j\n", host.input("key j"));
		host.input("bind scribe.key.guide j");
		assertTrue(host.input("key j").contains("Opened " + GuideBook.GuideScreen.class.getName()));
		host.input("close");
		// The guide text must have all its translation keys filled in, with no raw scribe.guide.
		// or scribe.settings. key left.
		String text = GuideBook.text();
		assertTrue(text.contains("§lShortcuts") || text.contains("Shortcuts"));
		assertFalse(text.contains("scribe.guide."));
		assertFalse(text.contains("scribe.settings."));
	}

	@Test
	void switchesWaitOnWhatTheyNeed() {
		// A new ScribeConfig rather than ScribeConfig.get(), so the changes here touch no shared
		// settings.
		ScribeConfig config = new ScribeConfig();
		SettingsLayout.Place menu = SettingsLayout.Place.MENU;
		// blockedBy gives null when nothing blocks a switch, and otherwise the setting it waits
		// on, with ! for one that must be off.
		assertNull(SettingsLayout.blockedBy("covers", config, menu, 0));
		config.writingOnly = true;
		// Reached through personalization, which needs writing only off.
		assertEquals("!writing_only", SettingsLayout.blockedBy("covers", config, menu, 0));
		assertFalse(SettingsLayout.on("covers", config, menu, 0));
		config.writingOnly = false;
		config.allowBookbinding = false;
		assertEquals("server_bookbinding", SettingsLayout.blockedBy("cover_designer", config, menu, 0));
		// On a server, its switches come from its flags and cannot be changed here.
		SettingsLayout.Place server = SettingsLayout.Place.SERVER;
		// On a server the last argument carries its flags: with 128 the cover designer is free,
		// with 0 it is blocked on server_bookbinding.
		assertNull(SettingsLayout.blockedBy("cover_designer", config, server, 128));
		assertEquals("server_bookbinding", SettingsLayout.blockedBy("cover_designer", config, server, 0));
		assertFalse(SettingsLayout.active("server_bookbinding", config, server, 128));
		// A hosted game leaves server_bookbinding active even with flags 0.
		assertTrue(SettingsLayout.active("server_bookbinding", config, SettingsLayout.Place.HOSTED, 0));
	}
}
