/*
 * Exercises bookbinding through the host's smithing and grindstone commands: a strap, a trim and a
 * clasp built up on one held book and then ground off, followed by refusals for a plain book, a
 * copy of a copy, an unchanged strap and binding switched off in the config.
 */
package scribe.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import host.Host;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class BookbindingTest {
	@Test
	void strapTrimAndClaspBindABookAndTheGrindstoneUnbindsIt() {
		Host host = TestHost.emptyHanded();
		host.input("give minecraft:writable_book");
		// Each smithing result is checked through its printed custom model data: the dyed strap
		// sets the first flag and puts the dye name second, the gold trim fills the first string,
		// and the iron clasp lands in the eighth string slot.
		assertTrue(host.input("smith minecraft:leather @0 minecraft:red_dye")
			.contains("flags=[true], strings=[, red], colors=[11546150]"));
		assertTrue(host.input("smith - @0 minecraft:gold_ingot").contains("strings=[minecraft:gold, red]"));
		assertTrue(host.input("smith minecraft:leather @0 minecraft:iron_ingot")
			.contains("strings=[minecraft:gold, red, , , , , , minecraft:iron]"));
		String ground = host.input("grindstone @0");
		// Grinding must give back a plain writable book with no custom model data left on it.
		assertTrue(ground.startsWith("Ground: 1 minecraft:writable_book") && !ground.contains("custom_model_data"), ground);
	}

	@Test
	void bindingIsRefusedWhenOffForPlainBooksForCopiesOfCopiesAndForNoChange() throws Exception {
		Host host = TestHost.emptyHanded();
		// A plain book takes no binding at all.
		assertEquals("Smithed: nothing\n", host.input("smith minecraft:leather minecraft:book minecraft:red_dye"));

		ItemStack copy = new ItemStack(Items.WRITTEN_BOOK);
		// Generation 2 makes this a copy of a copy, which refuses the gold trim.
		copy.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(net.minecraft.server.network.Filterable.passThrough("Old"), "Someone", 2, java.util.List.of(), true));
		host.player().getInventory().setItem(0, copy);
		assertEquals("Smithed: nothing\n", host.input("smith - @0 minecraft:gold_ingot"));
		// A copy of a copy still takes a dyed strap, which is no trim.
		assertTrue(host.input("smith minecraft:leather @0 minecraft:blue_dye").startsWith("Smithed: 1 minecraft:written_book"));
		// The same strap again changes nothing, so there is no result.
		assertEquals("Smithed: nothing\n", host.input("smith minecraft:leather @0 minecraft:blue_dye"));

		// Binding is switched off by rewriting the config and reloading; the finally block reloads
		// an empty object so the defaults apply, then writes back the earlier text without a
		// further reload.
		var file = TestHost.GAME_DIR.resolve("config/scribe/config.json");
		String before = Files.readString(file);
		try {
			Files.writeString(file, "{\"allowBookbinding\": false}");
			host.input("/scribe reload");
			host.input("give minecraft:writable_book");
			assertEquals("Smithed: nothing\n", host.input("smith minecraft:leather @0 minecraft:red_dye"));
		} finally {
			Files.writeString(file, "{}");
			host.input("/scribe reload");
			Files.writeString(file, before);
		}
	}
}
