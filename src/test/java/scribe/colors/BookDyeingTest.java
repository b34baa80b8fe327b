/*
 * Tests dyeing of books by crafting and by the crafter, washing in a water cauldron, loot tables
 * and villager trades, and the glint setting in dyes.json. Once a book's real author is stamped as
 * someone else, both dyeing and washing are refused with an action-bar message. Tests that change
 * config.json or dyes.json keep the file's text, write it back in finally and reload.
 */
package scribe.colors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.UUID;

import host.Host;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import scribe.RealAuthor;
import scribe.TestHost;

class BookDyeingTest {
	/**
	 * How a book dyed once with red dye appears in the host's replies; crafting, loot, trades and
	 * the crafter are checked against it.
	 */
	private static final String RED = "DyedItemColor[rgb=11546150]";

	/** A book signed by the player, in slot 0. */
	private static ItemStack signed(Host host) {
		host.input("give minecraft:writable_book");
		host.input("sign Colours");
		return host.player().getInventory().getItem(0);
	}

	@Test
	void theAuthorDyesAndWashesTheirBookAndOthersCannot() {
		Host host = TestHost.emptyHanded();
		signed(host);
		assertTrue(host.input("craft @0 minecraft:red_dye").contains(RED));

		host.input("place minecraft:water_cauldron 40 0 0");
		// Using the dyed book on a water cauldron succeeds and washes the dye off.
		assertTrue(host.input("use-on 40 0 0 up").startsWith("Use on minecraft:water_cauldron up: SUCCESS"));
		assertFalse(host.player().getMainHandItem().has(DataComponents.DYED_COLOR));

		// Stamping a random id as real author means the player is no longer the author.
		RealAuthor.stamp(host.player().getMainHandItem(), UUID.randomUUID(), "Alex");
		String refused = host.input("craft @0 minecraft:red_dye");
		assertTrue(refused.contains("[action bar] Only the author can dye this book") && refused.contains("Crafted: nothing"), refused);
		assertTrue(host.input("crafter @0 minecraft:red_dye").startsWith("The crafter crafts nothing"));

		// The colour is set directly, since the player can no longer dye this book.
		host.player().getMainHandItem().set(DataComponents.DYED_COLOR, new net.minecraft.world.item.component.DyedItemColor(0x123456));
		host.input("place minecraft:water_cauldron 40 0 0");
		String wash = host.input("use-on 40 0 0 up");
		// The wash is refused, yet the click still reports CONSUME and the dye stays.
		assertTrue(wash.contains("Only the author can wash this book") && wash.contains(": CONSUME"), wash);
		assertTrue(host.player().getMainHandItem().has(DataComponents.DYED_COLOR));
	}

	@Test
	void bookDyeingOffLeavesBooksAloneButNotOtherDyeing() throws Exception {
		Host host = TestHost.emptyHanded();
		var file = TestHost.GAME_DIR.resolve("config/scribe/config.json");
		String before = Files.readString(file);
		try {
			// The file holds only allowBookDyeing false while the checks run.
			Files.writeString(file, "{\"allowBookDyeing\": false}");
			host.input("/scribe reload");
			assertEquals("Crafted: nothing\n", host.input("craft minecraft:book minecraft:red_dye"));
			assertTrue(host.input("craft minecraft:leather minecraft:red_dye").contains("minecraft:leather {minecraft:dyed_color"));
			assertTrue(host.input("crafter minecraft:book minecraft:red_dye").startsWith("The crafter crafts nothing"));
		} finally {
			// Writing {} and reloading before the old text goes back leaves book dyeing on in the
			// loaded config, which the crafter check after this block relies on; the old text
			// itself is not reloaded.
			Files.writeString(file, "{}");
			host.input("/scribe reload");
			Files.writeString(file, before);
		}
		assertTrue(host.input("crafter minecraft:book minecraft:red_dye").contains(RED));
	}

	@Test
	void lootDyesBooksTradesKeepThePaidBooksDyeAndDyesJsonDullsTheGlint() throws Exception {
		Host host = TestHost.emptyHanded();
		assertTrue(host.input("loot scribe:test/dyed_books").contains(RED));
		assertFalse(host.input("loot scribe:test/undyed_books").contains("dyed_color"));

		host.input("give minecraft:book");
		host.input("craft @0 minecraft:red_dye");
		// A dyed book paid into the trade gives an enchanted book that keeps the red, while an
		// undyed book gives one with no dye.
		String traded = host.input("trade @0 minecraft:emerald");
		assertTrue(traded.startsWith("Traded: 1 minecraft:enchanted_book") && traded.contains(RED), traded);
		assertFalse(host.input("trade minecraft:book minecraft:emerald").contains("dyed_color"));

		var dyes = TestHost.GAME_DIR.resolve("config/scribe/dyes.json");
		String before = Files.readString(dyes);
		try {
			Files.writeString(dyes, before.replace("\"written_books_shine\": true", "\"written_books_shine\": false"));
			host.input("reload");
			// The glint settings act on the items' defaults, which the game sets once as it starts.
			DefaultItemComponentEvents.fire();
			assertFalse(new ItemStack(Items.WRITTEN_BOOK).has(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
			assertTrue(new ItemStack(Items.ENCHANTED_BOOK).has(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
		} finally {
			Files.writeString(dyes, before);
			host.input("reload");
			// fire changed the default item components, so the written book's glint default is put
			// back by hand.
			Items.WRITTEN_BOOK.withDefault(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		}
	}
}
