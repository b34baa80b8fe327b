/*
 * Drives data-pack books through the shared host's text commands and through BookData and
 * ScribeApi directly. The save and found commands write JSON into the world's scribe_books pack,
 * and what they write is listed or dropped only after a reload. Other cases feed BookData raw JSON
 * to pin down which fields are clamped, which are cut, and which make a file fail. The set_book
 * loot function is checked for the generation the dropped book carries.
 */
package scribe.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

import scribe.TestHost;
import scribe.api.ScribeApi;

/** Data-pack books: /scribe book save|found|give|list, scribe:set_book and books found in loot. */
class DataPackBooksTest {
	/**
	 * Folder the save and found commands write into; pack.mcmeta and the data folders are expected
	 * under it.
	 */
	private static final Path PACK = TestHost.GAME_DIR.resolve("world/datapacks/scribe_books");

	@Test
	void savedBookIsListedAndGivenAfterReload() throws Exception {
		Host host = TestHost.host();
		host.input("give writable_book");
		// The hand holds a writable book, not a written one, so save refuses it.
		assertTrue(host.input("/scribe book save scribe:quill").contains("Hold a written book in your main hand"));
		assertTrue(host.input("/scribe book give scribe:no_such").contains("No data pack has the book scribe:no_such"));

		// The hand is emptied first so the given book lands in the selected slot, where the save
		// below finds it.
		emptyHand(host);
		assertTrue(host.input("/scribe book give scribe:fox_tale").contains("Gave 1 [The Fox's Tale] to Player"));
		assertTrue(host.input("/scribe book save scribe:tale").contains("Saved The Fox's Tale as scribe:tale"));
		assertTrue(Files.isRegularFile(PACK.resolve("pack.mcmeta")));
		assertTrue(Files.readString(PACK.resolve("data/scribe/scribe_book/tale.json")).contains("Mara Holt"));
		// A saved file is not loaded until a reload, so the list does not have the new id yet.
		assertFalse(host.input("/scribe book list").contains("scribe:tale"));

		assertTrue(host.input("/reload").contains("Reloading!"));
		assertTrue(host.input("/scribe book list").contains(" - scribe:tale"));
		emptyHand(host);
		assertTrue(host.input("/scribe book give scribe:tale").contains("Gave 1 [The Fox's Tale]"));
		// The given book carries its page text, which shows in the hand dump.
		String hand = host.input("hand");
		assertTrue(hand.contains("written_book") && hand.contains("Once in a Scribeton"), hand);
	}

	private static void emptyHand(Host host) {
		host.player().getInventory().setItem(host.player().getInventory().getSelectedSlot(), ItemStack.EMPTY);
	}

	@Test
	void foundBookDropsFromItsTableUntilItsChanceIsZero() throws Exception {
		Host host = TestHost.host();
		assertTrue(host.input("/scribe book found scribe:fox_tale scribe:test/chest 1").contains("scribe:fox_tale is found in scribe:test/chest at a chance of 1.0"));
		assertTrue(host.input("/scribe book found scribe:fox_tale minecraft:chests/other 0.5").contains("at a chance of 0.5"));
		host.input("reload");
		String list = host.input("/scribe book list");
		assertTrue(list.contains("scribe:test/chest") && list.contains("minecraft:chests/other"), list);
		// At chance 1 the book always drops, as a second stack beside the table's own.
		String drops = host.input("loot scribe:test/chest");
		assertTrue(drops.contains("2 stacks") && drops.contains("The Fox's Tale"), drops);

		Path file = PACK.resolve("data/scribe/scribe_found_book/fox_tale.json");
		// A chance of 0 takes that table out of the file, and taking out the last table deletes
		// the file.
		host.input("/scribe book found scribe:fox_tale scribe:test/chest 0");
		assertFalse(Files.readString(file).contains("scribe:test/chest"));
		host.input("/scribe book found scribe:fox_tale minecraft:chests/other 0");
		assertFalse(Files.exists(file));
		host.input("reload");
		// With the file gone and reloaded, only the table's own stack drops.
		assertTrue(host.input("loot scribe:test/chest").contains("1 stacks"));
	}

	@Test
	void shortcutBooksLoadAndBadFilesAreLeftOutAsTheApiTells() {
		TestHost.host();
		ItemStack book = ScribeApi.dataPackBook(Identifier.parse("scribe:fox_tale")).orElseThrow();
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		assertEquals("The Fox's Tale", content.title().raw());
		assertEquals("Mara Holt", content.author());
		assertEquals(2, content.pages().size());
		// Zeroing this stack must not touch the next lookup, which still comes back with a count
		// of 1.
		book.setCount(0);
		assertEquals(1, ScribeApi.dataPackBook(Identifier.parse("scribe:fox_tale")).orElseThrow().getCount());
		// A broken file is left out, and a book that is not written is not listed.
		assertTrue(ScribeApi.dataPackBook(Identifier.parse("scribe:broken")).isEmpty());
		assertTrue(ScribeApi.dataPackBooks().contains(Identifier.parse("scribe:fox_tale")));
		assertFalse(ScribeApi.dataPackBooks().contains(Identifier.parse("scribe:not_written")));
	}

	@Test
	void setBookGivesTheNamedBookAtItsGeneration() {
		String drops = TestHost.host().input("loot scribe:test/fox_tale");
		assertTrue(drops.contains("1 minecraft:written_book") && drops.contains("The Fox's Tale"), drops);
		// The dropped book must keep the generation set by the loot function, shown as
		// generation=2.
		assertTrue(drops.contains("generation=2"), drops);
	}

	@Test
	void bookFilesClampAndCut() {
		// Makes 120 quoted pages "p0" to "p119" joined by commas; one text-object page is added
		// after them, 121 pages in all.
		String pages = IntStream.range(0, 120).mapToObj(i -> "\"p" + i + "\"").reduce((a, b) -> a + "," + b).orElseThrow();
		ItemStack book = BookData.readBook(JsonParser.parseString("{\"title\": \"" + "t".repeat(40) + "\", \"generation\": 7, \"pages\": ["
			+ pages + ", {\"text\": \"x\"}]}"), TestHost.host().player().level().registryAccess()).getOrThrow();
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		// The 40-character title is cut to 32, generation 7 is clamped to 3, and the 121 pages are
		// cut to 100.
		assertEquals(32, content.title().raw().length());
		assertEquals(3, content.generation());
		assertEquals(100, content.pages().size());
		// JSON that is not an object, or a title that is not a string, gives no book; a null
		// registry access is enough to reach these failures.
		assertTrue(BookData.readBook(JsonParser.parseString("[]"), null).result().isEmpty());
		assertTrue(BookData.readBook(JsonParser.parseString("{\"title\": {}, \"pages\": []}"), null).result().isEmpty());
		// A page given as a JSON text object keeps that JSON, compacted, as its raw page string.
		assertEquals("{\"text\":\"x\"}", BookData.readBook(JsonParser.parseString("{\"pages\": [{\"text\": \"x\"}]}"), null)
			.getOrThrow().get(DataComponents.WRITTEN_BOOK_CONTENT).pages().getFirst().raw().getString());
	}

	@Test
	void foundFilesCapDropAndShareChances() {
		BookData.Found found = BookData.readFound(JsonParser.parseString(
			"{\"book\": \"scribe:a\", \"loot_tables\": {\"x:high\": 1.5, \"x:none\": 0, \"x:half\": 0.5}}")).getOrThrow();
		// Chances are capped at 1, as 1.5 becomes 1, and a table at 0 is dropped from the map.
		assertEquals(Map.of(Identifier.parse("x:high"), 1f, Identifier.parse("x:half"), 0.5f), found.lootTables());
		assertEquals(OptionalInt.empty(), found.generation());
		BookData.Found shared = BookData.readFound(JsonParser.parseString(
			"{\"book\": \"scribe:a\", \"loot_tables\": [\"x:a\", \"x:b\"], \"chance\": 0.25, \"generation\": 9}")).getOrThrow();
		// A list of tables shares the one "chance" value, and generation 9 is clamped to 3.
		assertEquals(List.of(0.25f, 0.25f), List.copyOf(shared.lootTables().values()));
		assertEquals(OptionalInt.of(3), shared.generation());
		// A shared chance of 0, a missing book, and a chance that is not a number each make the
		// read fail.
		assertTrue(BookData.readFound(JsonParser.parseString("{\"book\": \"scribe:a\", \"loot_tables\": [\"x:a\"], \"chance\": 0}")).result().isEmpty());
		assertTrue(BookData.readFound(JsonParser.parseString("{\"loot_tables\": [\"x:a\"]}")).result().isEmpty());
		assertTrue(BookData.readFound(JsonParser.parseString("{\"book\": \"scribe:a\", \"loot_tables\": {\"x:a\": \"often\"}}")).result().isEmpty());
		// Unlike found files, set_book rejects generation 4 outright instead of clamping it.
		assertTrue(SetBookFunction.CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString("{\"book\": \"scribe:a\", \"generation\": 4}")).result().isEmpty());
	}
}
