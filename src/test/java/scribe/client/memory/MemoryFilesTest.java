/*
 * Tests that page memory, book details and pen names write their JSON files under the config
 * directory, and that bookmarks reload from disk and move with page edits. Each test calls
 * TestHost.host() before it touches ScribeConfig.directory() or any store. The first test reads
 * each file back after giving its store values. The second builds a BookmarkStore on its own file
 * and reads it again through a fresh store.
 */
package scribe.client.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.DyeColor;

import scribe.TestHost;
import scribe.client.text.BookmarkShift;
import scribe.config.ScribeConfig;

/** What the client remembers in config/scribe: pages left open, bookmarks (which follow edits), book details and pen names. */
class MemoryFilesTest {
	/**
	 * Parses one file from the config directory as a JSON object; it throws if the file is missing
	 * or its top level is not an object.
	 */
	private static JsonObject read(String name) throws IOException {
		return JsonParser.parseString(Files.readString(ScribeConfig.directory().resolve(name))).getAsJsonObject();
	}

	@Test
	void pagesAndDetailsAreWrittenAsJson() throws IOException {
		TestHost.host();
		// Trailing empty pages do not change the key: ["a", "", ""] and ["a"] give the same
		// 24-character key, while ["", "a"] gives another, since both keys keep separate values in
		// the file below.
		String key = PageMemory.keyForPages(List.of("a", "", ""));
		assertEquals(key, PageMemory.keyForPages(List.of("a")));
		assertEquals(24, key.length());
		String other = PageMemory.keyForPages(List.of("", "a"));
		PageMemory.get().put(key, 5);
		// A cover-only entry is saved as -1, as the check on "other" shows.
		PageMemory.get().putCover(other);
		PageMemory.get().save();
		JsonObject memory = read("page_memory.json");
		assertEquals(1, memory.get("version").getAsInt());
		assertEquals(5, memory.getAsJsonObject("books").get(key).getAsInt());
		assertEquals(-1, memory.getAsJsonObject("books").get(other).getAsInt());
		// No save call follows, so put writes book_details.json itself; the third field comes back
		// as pen_name.
		BookDetails.get().put(key, new BookDetails.Details("Title", "", "Quill"));
		assertEquals("Quill", read("book_details.json").getAsJsonObject("books").getAsJsonObject(key).get("pen_name").getAsString());
		UUID account = UUID.randomUUID();
		// Remembering a name again adds no duplicate and does not move it, so the list stays Quill
		// then Ink, and the file is written without a save call.
		PenNames.get().remember(account, "Quill");
		PenNames.get().remember(account, "Ink");
		PenNames.get().remember(account, "Quill");
		assertEquals(List.of("Quill", "Ink"), PenNames.get().of(account));
		assertEquals("Ink", read("pen_names.json").getAsJsonArray(account.toString()).get(1).getAsString());
	}

	@Test
	void bookmarksComeBackAndFollowEdits() {
		TestHost.host();
		Path file = ScribeConfig.directory().resolve("bookmarks.json");
		// The store is given its file directly, so a second store on the same path can check what
		// the first wrote.
		BookmarkStore store = new BookmarkStore(file);
		// A later bookmark on page 3 replaces the earlier one rather than adding a second, and a
		// fresh store on the file lists page 1 then page 3.
		store.put("book", new BookmarkStore.Bookmark(3, DyeColor.RED, "Start"));
		store.put("book", new BookmarkStore.Bookmark(1, DyeColor.BLUE, ""));
		store.put("book", new BookmarkStore.Bookmark(3, DyeColor.GREEN, "Again"));
		List<BookmarkStore.Bookmark> marks = List.of(new BookmarkStore.Bookmark(1, DyeColor.BLUE, ""),
				new BookmarkStore.Bookmark(3, DyeColor.GREEN, "Again"));
		assertEquals(marks, new BookmarkStore(file).list("book"));
		// A page put in before a bookmarked page takes the bookmark one page on.
		List<String> before = List.of("one", "two", "three", "four");
		List<String> after = List.of("one", "new", "two", "three", "four");
		// Pages count from 0: page 1 ("two") and page 3 ("four") both lie after the inserted page,
		// so they become 2 and 4.
		assertEquals(List.of(2, 4), BookmarkShift.follow(marks, before, after, BookmarkShift.ANYWHERE).stream()
				.map(BookmarkStore.Bookmark::page).toList());
		// When every page is gone, no bookmark survives.
		assertTrue(BookmarkShift.follow(marks, before, List.of(), 0).isEmpty());
	}
}
