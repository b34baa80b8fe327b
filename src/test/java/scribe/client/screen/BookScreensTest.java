/*
 * Drives the book screens through the TestHost command host, as a player would: giving a book,
 * using it, typing and clicking buttons, then reading the screen dump or the held item. Before
 * each test two ticks pass, and after it whatever screen is open is closed, so no screen carries
 * into the next test. Some tests also check files under the game directory's scribe folder:
 * backups written on save and exports from the files screen.
 */
package scribe.client.screen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;

import scribe.TestHost;

/** The book screens as a player reaches them: the editor, the sign screen, the reader and the lectern's screen. */
class BookScreensTest {
	/**
	 * JUnit makes a new instance for each test method, so each test takes its host from
	 * TestHost.host() here.
	 */
	private final Host host = TestHost.host();

	/** A moment passes first, as between a player's clicks (a book just put down swallows the next use). */
	@BeforeEach
	void settle() {
		host.input("tick 2");
	}

	@AfterEach
	void closeScreen() {
		host.input("close");
	}

	/** A book signed through the editor's Sign screen; it is left in hand. */
	private String signBook(String title, String text) {
		host.input("give minecraft:writable_book");
		host.input("use");
		// Enter leaves the cover, so the typed text lands on the first page.
		host.input("key enter");
		host.input("type " + text);
		// Sign opens the sign screen, where the next typed text becomes the title.
		host.input("click Sign");
		host.input("type " + title);
		// Returns the host's reply to the last click.
		return host.input("click Sign and Close");
	}

	@Test
	void editorTypesFormatsAndSavesOnDone() {
		host.input("give minecraft:writable_book");
		// The reply to use names the screen class that opened.
		String use = host.input("use");
		assertTrue(use.contains("Opened scribe.client.screen.BookEditorScreen"), use);
		// The editor opens on the book's cover; Enter opens the pages.
		host.input("key enter");
		host.input("type Hello");
		// Ctrl+B puts the bold code §l at the caret, so the later text follows it: Hello§lworld.
		host.input("key ctrl+b");
		host.input("type world");
		assertTrue(host.input("screen").contains("text: Hello§lworld"));
		assertTrue(host.input("click Done").contains("The screen closed"));
		// Done saves the page with a closing §r after the bold run.
		assertTrue(host.input("hand").contains("raw=Hello§lworld§r"));
	}

	@Test
	void undoAfterTypingOnTheNextPageClearsAllTypedThere() {
		host.input("give minecraft:writable_book");
		host.input("use");
		host.input("key enter");
		host.input("type Alpha");
		// At the end of the left page the caret moves on to the right one.
		host.input("key right");
		host.input("type Beta");
		// One undo removes all of "Beta" typed on the right page, while "Alpha" on the left page
		// stays.
		host.input("key ctrl+z");
		String screen = host.input("screen");
		assertTrue(screen.contains("text: Alpha\n") && !screen.contains("text: B"), screen);
	}

	@Test
	void aFullBookTakesNoHundredAndFirstPage() {
		host.input("give minecraft:writable_book");
		// write fills the held book without a screen, giving 100 pages, p1 to p100.
		for (int page = 1; page <= 100; page++) {
			host.input("write p" + page);
		}
		host.input("use");
		host.input("key enter");
		// Ctrl+PageDown jumps to the last page, p100.
		host.input("key ctrl+pagedown");
		assertTrue(host.input("screen").contains("text: p100"));
		// At 100 pages the button is inactive, so the book still has 100 pages after Done.
		assertTrue(host.input("click New page after this one").contains("is not active"));
		host.input("click Done");
		assertTrue(host.input("hand").contains("100 pages"));
	}

	@Test
	void signScreenNeedsATitleAndSignsTheBook() {
		host.input("give minecraft:writable_book");
		host.input("use");
		host.input("key enter");
		host.input("type A page");
		assertTrue(host.input("click Sign").contains("Opened scribe.client.screen.SignBookScreen"));
		// Sign and Close stays inactive until a title is typed.
		assertTrue(host.input("click Sign and Close").contains("Sign and Close is not active"));
		host.input("type The Tale");
		assertTrue(host.input("click Sign and Close").contains("The screen closed"));
		String hand = host.input("hand");
		assertTrue(hand.contains("minecraft:written_book"), hand);
		// The title and the page come back as Filterable raw values on the written book.
		assertTrue(hand.contains("title=Filterable[raw=The Tale") && hand.contains("raw=A page"), hand);
	}

	@Test
	void readerOpensOnTheCoverTurnsByKeyAndWheelAndRemembersThePage() {
		host.input("give minecraft:writable_book");
		// Five pages, one to five, which sign turns into a written book titled Reading.
		for (String page : new String[] {"one", "two", "three", "four", "five"}) {
			host.input("write page " + page);
		}
		host.input("sign Reading");
		assertTrue(host.input("use").contains("Opened scribe.client.screen.BookReaderScreen"));
		String cover = host.input("screen");
		// The reader opens on the cover, with the title and author but no page text.
		assertTrue(cover.contains("text: Reading") && cover.contains("text: by Player") && !cover.contains("page one"), cover);
		// Each step turns forward: Enter to the spread holding page two, Right to the one holding
		// page four, and a wheel step of -1 to the one holding page five.
		host.input("key enter");
		assertTrue(host.input("screen").contains("text: page two"));
		host.input("key right");
		assertTrue(host.input("screen").contains("text: page four"));
		host.input("scroll -1");
		assertTrue(host.input("screen").contains("text: page five"));
		// Using the book again after closing it reopens it at page five, not on the cover.
		host.input("close");
		host.input("use");
		assertTrue(host.input("screen").contains("text: page five"));
	}

	@Test
	void lecternOpensScribesLecternScreen() {
		signBook("On a lectern", "Shared page");
		host.input("lectern");
		host.input("lectern");
		String screen = host.input("screen");
		assertTrue(screen.contains("Screen scribe.client.screen.LecternBookScreen"), screen);
		host.input("click Shortcuts");
		// The lectern's help has a line for closing the lectern's book; Escape then closes only
		// the help, so Take Book can still be clicked.
		assertTrue(host.input("screen").contains("text: Close the lectern's book"));
		host.input("key escape");
		host.input("click Take Book");
		assertTrue(host.input("hand").contains("minecraft:written_book"));
	}

	@Test
	void guideHelpHasNoLecternLine() {
		host.input("/books guide");
		host.input("click Shortcuts");
		String screen = host.input("screen");
		// The guide's help mentions the game's own book screen and nothing about a lectern.
		assertTrue(screen.contains("text: The game's own book screen") && !screen.contains("lectern"), screen);
	}

	@Test
	void savingAgainWithNoChangeWritesNoSecondBackup() throws java.io.IOException {
		// Backups are written under the game directory's scribe/backups folder, named after the
		// page text.
		java.nio.file.Path backup = TestHost.GAME_DIR.resolve("scribe/backups");
		host.input("give minecraft:writable_book");
		host.input("use");
		host.input("key enter");
		host.input("type Backed up once");
		// The first save writes a backup, which is deleted; a second save with nothing changed
		// must not write it again.
		host.input("key ctrl+s");
		try (var files = java.nio.file.Files.list(backup)) {
			// Files.list is closed by try-with-resources, since its stream holds the directory
			// open.
			files.filter(f -> f.toString().endsWith("Backed_up_once.json")).forEach(f -> f.toFile().delete());
		}
		host.input("key ctrl+s");
		try (var files = java.nio.file.Files.list(backup)) {
			assertTrue(files.noneMatch(f -> f.toString().endsWith("Backed_up_once.json")));
		}
	}

	@Test
	void helpPopupOpensOverTheBookAndEscapeClosesItFirst() {
		host.input("give minecraft:writable_book");
		host.input("use");
		host.input("click Shortcuts");
		assertTrue(host.input("screen").contains("text: Shortcuts"));
		host.input("key escape");
		String screen = host.input("screen");
		assertTrue(screen.contains("Screen scribe.client.screen.BookEditorScreen") && !screen.contains("text: Shortcuts"), screen);
	}

	@Test
	void filesScreenSavesUnderAFreeNameAndPdfKeepsItsEnding() throws java.io.IOException {
		java.nio.file.Path books = TestHost.GAME_DIR.resolve("scribe/books");
		host.input("give minecraft:writable_book");
		host.input("use");
		host.input("key enter");
		host.input("type Exported words");
		// Four saves, clicking Format 0 to 3 times, give one file in each of the json, txt, md and
		// pdf formats.
		for (int format = 0; format < 4; format++) {
			assertTrue(host.input("click Save to a file").contains("Opened scribe.client.screen.BookFilesScreen"));
			for (int i = 0; i < format; i++) {
				host.input("click Format");
			}
			host.input("click Save");
		}
		// The suggested name is free: after the first file the others are suggested with _2.
		host.input("click Save to a file");
		// A fifth save with Format left as in the first save lands on Exported_words_2.json, since
		// Exported_words.json is taken.
		host.input("click Save");
		assertTrue(java.nio.file.Files.readString(books.resolve("Exported_words.json")).contains("Exported words"));
		assertTrue(java.nio.file.Files.exists(books.resolve("Exported_words_2.json")));
		assertTrue(java.nio.file.Files.readString(books.resolve("Exported_words_2.txt")).contains("Exported words"));
		assertTrue(java.nio.file.Files.exists(books.resolve("Exported_words_2.md")));
		assertTrue(java.nio.file.Files.exists(books.resolve("Exported_words_2.pdf")));
	}
}
