// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar), the off hand (40) and the selected hotbar slot. */
public class Inventory {
	public static final int INVENTORY_SIZE = 36;
	/** The off hand's slot. */
	public static final int SLOT_OFFHAND = 40;
	private final ItemStack[] items = new ItemStack[SLOT_OFFHAND + 1];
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

	public void setSelectedSlot(int slot) {
		selected = slot;
	}

	public int getContainerSize() {
		return items.length;
	}

	/** Puts the stack into the first empty slot of the 36; false when there is none. */
	public boolean add(ItemStack stack) {
		for (int slot = 0; slot < INVENTORY_SIZE; slot++) {
			if (items[slot].isEmpty()) {
				items[slot] = stack;
				return true;
			}
		}
		return false;
	}
}
