// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar) and the selected hotbar slot. */
public class Inventory {
	public static final int INVENTORY_SIZE = 36;
	private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
	private int selected;

	public Inventory() {
		java.util.Arrays.fill(items, ItemStack.EMPTY);
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
	}

	public int getSelectedSlot() {
		return selected;
	}

	public ItemStack getSelectedItem() {
		return items[selected];
	}
}
