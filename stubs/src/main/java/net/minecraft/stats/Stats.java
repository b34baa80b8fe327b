// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

/** The vanilla statistics that the mod counts. */
public final class Stats {
	public static final StatType<Item> ITEM_USED = new StatType<>("used");

	private Stats() {
	}
}
