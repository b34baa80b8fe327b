// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** An item kind; its id is its key in the item registry. */
public class Item {
	private final int maxStackSize;

	public Item(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	@Override
	public String toString() {
		return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
	}
}
