/*
 * Follows ink pots from the recipe tab and crafting to being placed in the world, used with a
 * quill, and broken. Pots are made with InkPots.make or crafted from a glass bottle and a dye.
 * Recipe results and leftovers are read from the host's craft output, and placed pots are found as
 * Interaction entities filtered by PlacedInk.isPot.
 */
package scribe.ink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class InkPotsTest {
	@Test
	void potsAreMadeListedRecolouredAndUsedUpLeavingTheirBottle() {
		Host host = TestHost.emptyHanded();
		String tab = host.input("tab");
		// There is one " Ink" line per dye colour, sixteen in all, and white ink is listed right
		// after black dye.
		assertEquals(16, tab.lines().filter(line -> line.endsWith(" Ink")).count());
		assertTrue(tab.contains("Black Dye\n 1 minecraft:white_dye White Ink\n"), tab);

		assertTrue(host.input("craft minecraft:glass_bottle minecraft:red_dye").contains("minecraft:item_name=Red Ink"));
		// Recolouring a pot with a blue dye must yield a blue dye item tagged scribe:ink_pot.
		assertTrue(host.input("craft @0 minecraft:blue_dye").startsWith("Crafted: 1 minecraft:blue_dye {minecraft:dye=BLUE, minecraft:custom_data={scribe:ink_pot:1b}"));

		host.input("give minecraft:book");
		host.input("craft @0 minecraft:red_dye");
		host.player().getInventory().setItem(2, InkPots.make(net.minecraft.world.item.DyeColor.BLACK));
		// Book, feather and black pot make a dyed writable book, and the pot's glass bottle stays
		// behind in the grid.
		String inked = host.input("craft @0 minecraft:feather @2");
		assertTrue(inked.startsWith("Crafted: 1 minecraft:writable_book") && inked.contains("dyed_color=DyedItemColor[rgb=11546150]"), inked);
		assertTrue(inked.contains("left in the grid: 1 minecraft:glass_bottle"), inked);
	}

	@Test
	void aPlainRecipeNeverTurnsPotsIntoADye() {
		Host host = TestHost.emptyHanded();
		host.player().getInventory().setItem(0, InkPots.make(net.minecraft.world.item.DyeColor.RED));
		host.player().getInventory().setItem(1, InkPots.make(net.minecraft.world.item.DyeColor.BLUE));
		// Two pots craft nothing, though the same two dyes as plain items make purple dye.
		assertEquals("Crafted: nothing\n", host.input("craft @0 @1").lines().findFirst().get() + "\n");
		assertEquals("Crafted: 2 minecraft:purple_dye {minecraft:dye=PURPLE}\n", host.input("craft minecraft:red_dye minecraft:blue_dye"));
		// A pot and a dye of its own colour is no recolouring either.
		host.player().getInventory().setItem(0, InkPots.make(net.minecraft.world.item.DyeColor.RED));
		assertEquals("Crafted: nothing\n", host.input("craft @0 minecraft:red_dye").lines().findFirst().get() + "\n");
	}

	@Test
	void placedPotsShareASpaceTakeAQuillAndBreakIntoBottles() {
		Host host = TestHost.emptyHanded();
		host.input("crouch");
		// Five pots are placed while crouching; the space holds four, so one is expected to stay
		// in hand.
		for (int i = 0; i < 5; i++) {
			host.player().getInventory().setItem(0, InkPots.make(net.minecraft.world.item.DyeColor.BLACK));
			host.input("use-on 90 -1 0 up");
		}
		host.input("crouch off");
		BlockPos space = new BlockPos(90, 0, 0);
		List<Interaction> pots = host.player().level().getEntitiesOfClass(Interaction.class, new AABB(space), PlacedInk::isPot);
		assertEquals(4, pots.size());
		// The layout gives each of the four its own place inside the space.
		assertEquals(4, pots.stream().map(Interaction::position).distinct().count());
		assertTrue(pots.stream().allMatch(box -> new AABB(space).contains(box.position())));
		assertTrue(!host.player().getMainHandItem().isEmpty());

		host.input("give minecraft:feather");
		Interaction pot = pots.get(0);
		// With a feather in hand, the first use opens the spot and the second closes it again.
		host.input("use-entity " + pot.getId());
		assertTrue(PlacedInk.spotOf(pot).open());
		host.input("use-entity " + pot.getId());
		assertTrue(!PlacedInk.spotOf(pot).open());

		host.input("attack " + pot.getId());
		List<ItemEntity> drops = host.player().level().getEntitiesOfClass(ItemEntity.class, new AABB(space));
		// Breaking one pot clears the whole space: five item entities drop, four of them ink.
		assertEquals(5, drops.size());
		assertEquals(4, drops.stream().filter(item -> InkPots.isInk(item.getItem())).count());
	}
}
