package scribe.client.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** Page fitting and wrapping by the font's rule (6 px a glyph, bold 7), and the soft breaks between pages. */
class PageLayoutTest {
	private final Font font = new Font();
	private final PageFitter fitter = new PageFitter(font);

	@Test
	void measuresAndWrapsByTheFontRule() {
		assertEquals(18, fitter.width("abc"));
		assertEquals(21 + 12, fitter.width("§labc§r d"));
		// 19 glyphs fill the 114 px row; the 20th wraps, at the last space when there is one.
		assertEquals(1, fitter.lineCount("a".repeat(19)));
		assertEquals(2, fitter.lineCount("a".repeat(20)));
		assertEquals(2, fitter.lineCount("aaaa\n"));
		assertEquals(List.of("aaaaaaaaaa", "bbbbbbbbbb"), TextWrap.wrap(font, "aaaaaaaaaa bbbbbbbbbb", 114));
		assertEquals(3, font.split(Component.literal("§l" + "x".repeat(40)), 114).size());
		assertEquals(List.of(new Chapters.TitleRun(1, 2)), Chapters.titleRuns(font, "intro\n§#§l" + "t".repeat(20), 114));
	}

	@Test
	void fitsAPageAndPaginatesText() {
		assertTrue(fitter.fits("line\n".repeat(13)));
		assertFalse(fitter.fits("line\n".repeat(14)));
		assertFalse(fitter.fits("x".repeat(1025)));
		PageFitter.Pagination book = fitter.paginate("one\n".repeat(20) + "---\nsecond chunk", 100);
		assertEquals(3, book.pages().size());
		assertEquals(List.of(PageBreaks.Kind.HARD, PageBreaks.Kind.SOFT_NEWLINE, PageBreaks.Kind.HARD), book.breaks());
		assertEquals(14, book.pages().get(0).split("\n", -1).length);
		assertEquals("second chunk", book.pages().get(2));
		// A long word is carried whole to the next page rather than cut.
		PageFitter.Pagination carried = fitter.paginate("abcdefgh ".repeat(28) + "carried", 100);
		assertEquals(List.of("abcdefgh ".repeat(28), "carried"), carried.pages());
		assertEquals(List.of("abcdefgh ".repeat(28), "§+carried"), carried.marked());
		assertTrue(fitter.paginate("x".repeat(1024 * 101), 100).truncated());
	}

	@Test
	void tidyStartsAPageOnANewLineWhenThePageBeforeHadRoom() {
		// The first page is full, so "b" runs on; "b"'s page had room, so "c" starts a new line.
		List<String> tidy = TidyPages.tidy(List.of("line\n".repeat(13) + "a".repeat(19), "b", "c"), 0, fitter);
		assertTrue(String.join("|", tidy).contains("b\nc"), tidy.toString());
	}

	@Test
	void softBreaksJoinPagesAndTurnHardAroundChapters() {
		List<String> pages = List.of("first", "§+second", "§&third", "§+§#§lChapter");
		assertEquals(PageBreaks.Kind.SOFT, PageBreaks.before(pages, 1));
		assertEquals(PageBreaks.Kind.SOFT_NEWLINE, PageBreaks.before(pages, 2));
		assertEquals(PageBreaks.Kind.HARD, PageBreaks.before(pages, 3));
		assertEquals("firstsecond", PageFlow.join("first", PageBreaks.Kind.SOFT, "second"));
		assertEquals("first\nthird", PageFlow.join("first", PageBreaks.Kind.SOFT_NEWLINE, "third"));
		assertTrue(PageBreaks.blank("§+"));
	}
}
