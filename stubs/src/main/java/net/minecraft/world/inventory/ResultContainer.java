// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** The one result slot of a menu. */
public class ResultContainer implements Container {
	private ItemStack result = ItemStack.EMPTY;

	@Override
	public int getContainerSize() {
		return 1;
	}

	@Override
	public ItemStack getItem(int slot) {
		return result;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		result = stack;
	}
}
