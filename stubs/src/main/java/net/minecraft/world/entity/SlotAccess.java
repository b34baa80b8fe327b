// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** One slot of something: read and set its stack. */
public interface SlotAccess {
	ItemStack get();

	boolean set(ItemStack stack);
}
