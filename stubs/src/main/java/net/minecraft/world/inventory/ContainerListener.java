// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

/** Told when a menu's slots or data change. */
public interface ContainerListener {
	void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack);

	void dataChanged(AbstractContainerMenu menu, int index, int value);
}
