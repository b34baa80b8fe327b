/*
 * Checks the look-at HUD text for a book on a lectern, in a chiseled bookshelf slot and laid on
 * the ground, with and without sneaking and with the tooltip option off. It also checks how
 * enchantment levels are written as numerals and how long tooltips are cut.
 */
package scribe.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import host.Host;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import scribe.TestHost;
import scribe.config.ScribeConfig;

class LookAtHudTest {
	/**
	 * Gives, writes two pages and signs, so every book made here reads page one of two.
	 */
	private static void signed(Host host, String title) {
		host.input("give minecraft:writable_book");
		host.input("write Hello there");
		host.input("write Page two");
		host.input("sign " + title);
	}

	@Test
	void lecternShelfAndPlacedBookShowTheirBookAndSneakingShowsAll() {
		Host host = TestHost.emptyHanded();
		// x and z pick the block just east of the player at height 0, where the lectern is looked
		// at from the west.
		int x = (int) Math.floor(host.player().getX()) + 1;
		int z = (int) Math.floor(host.player().getZ());
		// Any lectern an earlier test left there is closed and broken, so the new one holds this
		// book.
		host.input("lectern close");
		host.input("break " + x + " 0 " + z);
		signed(host, "Lectern Tale");
		host.input("lectern");
		host.input("lectern close");
		String lectern = "hud " + x + " 0 " + z + " west";
		assertEquals("HUD: Lectern Tale\nHUD: by Player, page 1 of 2\n", host.input(lectern));
		host.input("crouch");
		// Sneaking swaps the short two-line summary for the full details, one fact per line.
		assertEquals("HUD: Lectern Tale\nHUD: by Player\nHUD: Original\nHUD: 2 pages\nHUD: Page 1 of 2\n", host.input(lectern));
		host.input("crouch off");

		ItemStack enchanted = new ItemStack(net.minecraft.world.item.Items.ENCHANTED_BOOK);
		// The book has two enchantments, so the HUD names one and counts the other as +1 more.
		var both = new java.util.LinkedHashMap<net.minecraft.core.Holder<net.minecraft.world.item.enchantment.Enchantment>, Integer>();
		both.put(Enchantments.PROTECTION, 3);
		both.put(Enchantments.MENDING, 1);
		enchanted.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(both));
		host.player().getInventory().setItem(0, enchanted);
		host.input("place minecraft:chiseled_bookshelf 110 0 0 west");
		// The hit point picks the shelf slot; a point near the opposite corner of the same west
		// face lands on an empty slot, so no text is drawn there.
		host.input("use-on 110 0 0 west 110.0 0.8 0.2");
		assertEquals("HUD: Enchanted Book\nHUD: Protection III +1 more\n", host.input("hud 110 0 0 west 110.0 0.8 0.2"));
		assertEquals("The HUD drew no text\n", host.input("hud 110 0 0 west 110.0 0.2 0.8"));

		signed(host, "Placed Tale");
		host.input("crouch");
		// A sneaking use on the top face of the block at y -1 lays the book down at 112 0 0, where
		// spotAt then finds its entity.
		host.input("use-on 112 -1 0 up");
		host.input("crouch off");
		var box = scribe.placed.PlacedBooks.spotAt(host.player().level(), new net.minecraft.core.BlockPos(112, 0, 0));
		// The HUD is aimed at that entity just above the block's floor.
		String placed = "hud entity " + box.getId() + " 112.5 0.05 0.5";
		assertEquals("HUD: Placed Tale\nHUD: by Player\n", host.input(placed));

		// The option is flipped in the live config and restored in finally, so later tests still
		// see tooltips.
		ScribeConfig.get().lookAtTooltips = false;
		try {
			assertEquals("The HUD drew no text\n", host.input(placed));
		} finally {
			ScribeConfig.get().lookAtTooltips = true;
		}
	}

	@Test
	void levelsTurnRomanOrPlainAndLongTooltipsAreCut() {
		var line = Component.translatable("enchantment.minecraft.sharpness").append(" ").append(Component.translatable("enchantment.level.12"));
		// The last argument says whether the language translates a level key: with no translation
		// ROMAN writes XII and NUMBERS writes 12, and with one ROMAN keeps the language's text.
		assertEquals("Sharpness XII", LookAtTooltip.withLevels(line, ScribeConfig.LevelNumerals.ROMAN, key -> false).getString());
		assertEquals("Sharpness 12", LookAtTooltip.withLevels(line, ScribeConfig.LevelNumerals.NUMBERS, key -> true).getString());
		// A translated level is kept as the language has it.
		assertEquals(line.getString(), LookAtTooltip.withLevels(line, ScribeConfig.LevelNumerals.ROMAN, key -> true).getString());
		// At 4000 the result is plain digits.
		assertEquals("4000", LookAtTooltip.roman(4000));

		// Nine lines cut to six: four kept, as a two-line block is not split, and the five cut are counted.
		List<Component> lines = new java.util.ArrayList<>();
		// A line that starts with a space continues the block above it, which pairs a2 with a and
		// c2 with c.
		for (String text : List.of("Title", "a", " a2", "b", "c", " c2", "d", "e", "f")) {
			lines.add(Component.literal(text));
		}
		LookAtTooltip.cutShort(lines);
		// Six slots, one of them for the count, leave room for Title, a, a2, b and c, but keeping
		// c would split it from c2, so the cut falls after b and the count covers c, c2, d, e and
		// f.
		assertEquals(List.of("Title", "a", " a2", "b", "+5 more"), lines.stream().map(Component::getString).toList());
	}
}
