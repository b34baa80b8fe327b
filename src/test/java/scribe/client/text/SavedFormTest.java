/*
 * Tests PageCodec's saved form for aligned pages and the PageText and FormatCodes rules under it,
 * using the test Font. Encoding writes out row ends and padding for aligned paragraphs, and
 * decoding takes them out again. So a page or a whole book survives a round trip, and encoding
 * saved text again changes nothing. Other checks cover format codes as two-character pairs, style
 * and colour toggles, output as legacy codes, and the contents page printed into a book and
 * removed again.
 */
package scribe.client.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import scribe.PageText;

/** The saved form of pages (row breaks and padding written out for aligned text), and the page-text rules under it. */
class SavedFormTest {
	private final Font font = new Font();

	@Test
	void alignedPagesRoundTripThroughTheSavedForm() {
		// A centred paragraph (§=) long enough to wrap into several rows, then a plain line.
		String page = "§=" + "centred words ".repeat(3).trim() + "\nplain left";
		String saved = PageCodec.encodeText(font, page);
		// Each row of the centred paragraph is padded and ended; the left line is untouched.
		assertTrue(saved.contains("§/\n"), saved);
		assertTrue(saved.contains("§_"), saved);
		assertTrue(saved.endsWith("\nplain left"));
		assertEquals(page, PageCodec.decodeText(saved));
		// Saved text encoded again comes back unchanged.
		assertEquals(saved, PageCodec.encodeText(font, saved));
		List<String> book = List.of("§>right", "§+§=soft " + "x".repeat(30), "plain");
		assertEquals(book, PageCodec.decodeBook(PageCodec.encodeBook(font, book)));
		// §| followed by a newline decodes to nothing, joining a and b.
		assertEquals("a" + "b", PageText.decodeText("a§|\nb"));
		// Offset 3 is the newline of §/ followed by a newline, an inserted break; with one more §
		// in front, the pairing shifts and the newline at 4 is not an inserted break.
		assertTrue(PageText.isInsertedBreak("a§/\nb", 3));
		assertFalse(PageText.isInsertedBreak("a§§/\nb", 4));
		// From 0 the paragraph runs past the inserted break at 2 to 4 and ends at the real
		// newline, index 7.
		assertEquals(7, PageText.paragraphEnd("ab§/\ncd\nef", 0));
	}

	@Test
	void codesAreWholePairsAndStripToVisibleText() {
		// Both the §l pair and the trailing §§§ go, leaving only ab.
		assertEquals("ab", PageText.strip("§lab§§§"));
		// Codes pair from the left: in x§§l the § at 1 starts a code, and the one at 2 is its
		// second half.
		assertTrue(FormatCodes.isCodeAt("x§§l", 1));
		assertFalse(FormatCodes.isCodeAt("x§§l", 2));
		// From index 3, inside the §l pair, the run ends at 4, where c begins.
		assertEquals(4, FormatCodes.runEnd("ab§lc", 3));
		assertEquals("§lbold§r plain", FormatCodes.toggleStyle("bold plain", 0, 4, 'l').text());
		// Toggling bold on a range that is already bold removes the §l and §r around it.
		assertEquals("bold plain", FormatCodes.toggleStyle("§lbold§r plain", 2, 6, 'l').text());
		assertEquals("§cred§r", FormatCodes.setColor("red", 0, 3, 'c').text());
		// clear removes §l and §r from the range but keeps the chapter mark §#.
		assertEquals("§#ab x", FormatCodes.clear("§#§lab§r x", 0, 8).text());
		// 0xFF5050 maps to the nearest colour code, c.
		assertEquals('c', PageText.nearestColorCode(0xFF5050));
		Component styled = Component.literal("Hi ").append(Component.literal("there").setStyle(Style.EMPTY.withColor(ChatFormatting.RED).withBold(true)))
				.append(Component.literal(" §oyou"));
		// Component styles become codes, and a §o already inside the literal text passes through
		// as it is.
		assertEquals("Hi §c§lthere§r §oyou", FormatCodes.toLegacy(styled));
		assertEquals("§9x", PageText.toLegacy(Component.literal("x").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0x5050F0)))));
	}

	@Test
	void chaptersMakeTheContents() {
		FormatCodes.Edit marked = Chapters.toggle("Intro\nThe Start", 8);
		assertEquals("Intro\n§#§lThe Start§r", marked.text());
		assertEquals("Intro\nThe Start", Chapters.toggle(marked.text(), 12).text());
		List<String> pages = List.of("Intro", marked.text(), "§+more", "§#§lSecond§r\ntext");
		assertEquals(List.of("The Start", "Second"), Chapters.find(pages).stream().map(Chapters.Chapter::title).toList());
		// Page 2 is a soft continuation (§+), so its header is the chapter begun on page 1, The
		// Start.
		assertEquals("The Start", Chapters.headerFor(Chapters.find(pages), pages, 2));
		// Printing turns the four pages into five, with the contents at index 1 after Intro. Its
		// last entry ends with 5, Second's page counted from 1 once the contents page is in. Its
		// first entry row fills the 114 px width, and remove gives back the original pages.
		List<String> printed = ContentsPage.print(pages, font, "Contents");
		assertEquals(5, printed.size());
		assertTrue(Chapters.isContentsPage(printed.get(1)));
		assertTrue(printed.get(1).startsWith("§*§lContents§r\n\nThe Start "), printed.get(1));
		assertTrue(printed.get(1).endsWith(" 5"));
		assertEquals(114, font.width(printed.get(1).split("\n")[2]) / 6 * 6);
		assertEquals(pages, ContentsPage.remove(printed));
	}
}
