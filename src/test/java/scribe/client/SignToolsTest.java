/*
 * Drives the sign edit screen through the test host to check the mod's sign tools (copy, save,
 * paste, load and bold), and calls SignEditor.signLines directly to check how pasted text is
 * fitted to the sign's four lines at a width of 90. The screen tests break the sign at 0 0 1 when
 * they finish so that later tests start without it.
 */
package scribe.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.client.Minecraft;

import scribe.TestHost;
import scribe.client.text.SignEditor;
import scribe.config.ScribeConfig;

class SignToolsTest {
	@Test
	void signEditorGetsToolsThatCopySaveLoadAndPaste() throws Exception {
		Host host = TestHost.host();
		host.input("close");
		assertTrue(host.input("edit-sign").contains("SignEditScreen"));
		String screen = host.input("screen");
		assertTrue(screen.contains("widget: Copy") && screen.contains("widget: Load") && screen.contains("widget: Bold (Ctrl+B)")
			&& screen.contains("widget: Symbols"));
		host.input("type Hello");
		host.input("click Copy");
		// Copy joins the four sign lines with newlines, which the host prints escaped, so one
		// typed line is followed by three empty ones.
		assertEquals("Clipboard: Hello\\n\\n\\n\n", host.input("clipboard"));
		host.input("click Save");
		assertTrue(Files.readString(TestHost.GAME_DIR.resolve("scribe/signs/Hello.txt")).startsWith("Hello\n"));
		assertTrue(host.input("screen").contains("text: Saved as Hello.txt"));

		// Five clipboard lines overflow the four-line sign; the fourth line still shows, and the
		// screen reports that text was cut.
		host.input("clipboard one\\ntwo\\nthree\\nfour\\nfive");
		host.input("click Paste");
		screen = host.input("screen");
		assertTrue(screen.contains("text: four") && screen.contains("text: Some text did not fit on the sign"));
		host.input("clipboard §lBold§r x");
		host.input("click Paste");
		assertTrue(host.input("screen").contains("text: > §lBold§r x"));
		host.input("click Load");
		assertTrue(host.input("screen").contains("text: Hello"));
		host.input("click 291 27");
		assertTrue(host.input("screen").contains("text: > Hello"));

		// A full line cannot be made bold: bold glyphs are wider.
		host.input("close");
		host.input("edit-sign");
		host.input("key down");
		host.input("type abcdefghijklmno");
		host.input("key shift+home");
		host.input("click Bold (Ctrl+B)");
		assertTrue(host.input("screen").contains("text: Too long to make bold"));
		host.input("close");
		// The sign stood beside the player; later tests look past that spot.
		host.input("break 0 0 1");
	}

	@Test
	void pasteButtonDropsCodesWhenPasteKeepsFormattingIsOff() {
		Host host = TestHost.emptyHanded();
		// With pasteKeepsFormatting off, the § codes are stripped from the pasted text while the
		// words stay.
		ScribeConfig.get().pasteKeepsFormatting = false;
		try {
			host.input("edit-sign");
			host.input("clipboard §lBold§r x");
			host.input("click Paste");
			assertTrue(host.input("screen").contains("text: > Bold x"));
		} finally {
			ScribeConfig.get().pasteKeepsFormatting = true;
			host.input("close");
			host.input("break 0 0 1");
		}
	}

	@Test
	void pastedTextIsFittedToTheSignsLines() {
		var font = Minecraft.getInstance().font;
		// CRLF counts as a single break, and an empty line in the middle is kept as its own line.
		SignEditor.Lines lines = SignEditor.signLines(font, "a\r\nb\n\nd", 90, true);
		assertEquals(List.of("a", "b", "", "d"), lines.lines());
		assertFalse(lines.cut());
		// The last argument false strips codes; a trailing whitespace-only fifth line does not set
		// the cut flag.
		lines = SignEditor.signLines(font, "§lbold words here§r\nx\ny\nz\n  \n", 90, false);
		assertEquals("bold words here", lines.lines().getFirst());
		// With codes kept, §L is written as §l and the now-bold text is trimmed to what fits in
		// 90.
		assertEquals("§lbold words h", SignEditor.signLines(font, "§Lbold words here", 90, true).lines().getFirst());
		assertFalse(lines.cut());
		// Fifteen of the sixteen characters fit, so the last one is dropped and cut is set.
		lines = SignEditor.signLines(font, "sixteen letters!", 90, true);
		assertEquals("sixteen letters", lines.lines().getFirst());
		assertTrue(lines.cut());
		assertTrue(SignEditor.signLines(font, "1\n2\n3\n4\n5", 90, true).cut());
	}
}
