/*
 * Follows one enchanting table through dyeing, blending, breaking, placing again and washing,
 * checking the dye the block holds in its data after each step. It also checks the colour carried
 * by the dropped item.
 */
package scribe.colors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.world.item.component.DyedItemColor;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class TableDyeingTest {
	@Test
	void aTableIsDyedBlendedWashedAndKeepsItsColourAsAnItem() {
		Host host = TestHost.host();
		TestHost.emptyHanded();
		host.input("place minecraft:enchanting_table 50 0 0");
		host.input("give minecraft:red_dye 2");
		host.input("use-on 50 0 0 up");
		assertTrue(host.input("at 50 0 0").contains("scribe:table_dye:11546150"));
		// The same dye again would change nothing, so it is not spent.
		assertEquals("Use on minecraft:enchanting_table up: PASS; in hand 1 minecraft:red_dye {minecraft:dye=RED}\n", host.input("use-on 50 0 0 up"));
		host.input("give minecraft:blue_dye");
		host.input("use-on 50 0 0 up");
		// Worked out with the game's DyedItemColor.applyDyes, so the table must blend colours the
		// way a dyed item does.
		int blend = DyedItemColor.applyDyes(new DyedItemColor(0xB02E26), java.util.List.of(net.minecraft.world.item.DyeColor.BLUE)).rgb();
		assertTrue(host.input("at 50 0 0").contains("scribe:table_dye:" + blend));

		// Breaking drops the table as an item with the blend; picking it up and placing it at 51 0
		// 0 gives the new block the same colour.
		String broke = host.input("break 50 0 0");
		assertTrue(broke.contains("dropped 1 minecraft:enchanting_table {minecraft:dyed_color=DyedItemColor[rgb=" + blend + "]}"), broke);
		host.input("pickup 50 0 0");
		host.input("use-on 51 -1 0 up");
		assertTrue(host.input("at 51 0 0").contains("scribe:table_dye:" + blend));

		host.input("place minecraft:water_cauldron 52 0 0");
		host.input("give minecraft:glass_bottle");
		// The bottle is filled at the cauldron, and using it on the table washes it: the block
		// data is empty and an empty bottle is left in hand.
		host.input("use-on 52 0 0 up");
		assertEquals("Use on minecraft:enchanting_table up: SUCCESS; in hand 1 minecraft:glass_bottle\n", host.input("use-on 51 0 0 up"));
		assertEquals("Block Block{minecraft:enchanting_table}\n data {}\n", host.input("at 51 0 0"));
	}
}
