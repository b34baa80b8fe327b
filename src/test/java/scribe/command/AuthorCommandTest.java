/*
 * Checks the /scribe author replies for a book in hand, a book put down in the world, other items
 * and empty hands. It also covers enchanted books, whose maker is recorded at the enchanting table
 * and the anvil. Traded books carry no record, and the grindstone leaves a book with no author.
 */
package scribe.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class AuthorCommandTest {
	@Test
	void authorAnswersForEachKindOfBookHeldOrPutDown() {
		Host host = TestHost.emptyHanded();
		host.input("give minecraft:writable_book");
		assertEquals("Book and Quill: not signed yet\n", host.input("/scribe author"));
		host.input("sign A Tale");
		String signed = host.input("/scribe author");
		assertTrue(signed.startsWith("A Tale, by Player\nReal author: Player\nPlayer id: ["), signed);
		assertTrue(signed.endsWith("Player is their own name\n"), signed);

		// Crouching while using puts the book down at 0, 0, 2; looking at it lets the command
		// report the placed book.
		host.input("crouch");
		host.input("use-on 0 -1 2 up");
		host.input("crouch off");
		host.input("look 0.5 0.05 2.5");
		assertTrue(host.input("/scribe author").startsWith("Put down at 0, 0, 2\nA Tale, by Player\n"));
		// Looking away leaves no book in view, and the hand is empty.
		host.input("look 0.5 1.6 -5");
		assertTrue(host.input("/scribe author").startsWith("No book: your hands are empty"));

		host.input("give minecraft:book");
		assertEquals("Book has no author\n", host.input("/scribe author"));
		// Given a player name, the reply first says who holds the book.
		assertEquals("Held by Player\nBook has no author\n", host.input("/scribe author Player"));
		host.input("give minecraft:stick");
		assertEquals("Stick is not a book\n", host.input("/scribe author"));
		// Slot 0 is cleared so the named player holds nothing.
		host.player().getInventory().setItem(0, ItemStack.EMPTY);
		assertEquals("Player is not holding a book\n", host.input("/scribe author Player"));
	}

	@Test
	void enchantedBooksRecordTheirMakerAtTableAndAnvilAndTheGrindstoneDropsIt() {
		Host host = TestHost.emptyHanded();
		host.input("enchant minecraft:book 3 0");
		// The player id line is stripped so the rest of the reply can be compared exactly.
		assertEquals("Enchanted Book: Unbreaking I\nMade by Player\n", host.input("/scribe author").replaceAll("Player id: .*\n", ""));
		host.input("slot 1");
		host.input("enchant minecraft:book 3 1");
		host.input("slot 0");
		// Combining the two books on the anvil keeps Player as the maker.
		host.input("anvil @0 @1");
		assertTrue(host.input("/scribe author").startsWith("Enchanted Book: Efficiency II, Unbreaking I\nMade by Player\n"));

		host.input("slot 2");
		host.input("trade minecraft:book minecraft:emerald");
		assertEquals("Enchanted Book: Mending\nNo record of who made it: found, traded, fished, given by a command, or made before Scribe kept makers\n",
			host.input("/scribe author"));
		// After the grindstone the item is a plain book with no author.
		host.input("grindstone @2");
		assertEquals("Book has no author\n", host.input("/scribe author"));
		// Renaming a made book keeps its maker.
		host.input("enchant @2 3 2");
		host.input("anvil @2 - Guide");
		assertTrue(host.input("/scribe author").startsWith("Guide: Protection III\nMade by Player\n"));
	}
}
