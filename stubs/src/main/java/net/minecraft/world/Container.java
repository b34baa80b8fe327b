// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered slots of stacks. */
public interface Container {
	int getContainerSize();

	ItemStack getItem(int slot);

	void setItem(int slot, ItemStack stack);

	default boolean isEmpty() {
		for (int slot = 0; slot < getContainerSize(); slot++) {
			if (!getItem(slot).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	default void setChanged() {
	}
}
