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

	/** The player whose inventory it is (null for one made alone). */
	public final Player player;

	public Inventory() {
		this(null);
	}

	public Inventory(Player player) {
		this.player = player;
		java.util.Arrays.fill(items, ItemStack.EMPTY);
	}

	public static boolean isHotbarSlot(int slot) {
		return slot >= 0 && slot < 9;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
	}

	public Player player() {
		return player;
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

	/**
	 * Puts the stack where it fits: onto stacks of the same item and data (the selected slot first), then into
	 * the first empty slot; what does not fit is dropped (the stand-in has no floor: it is gone).
	 */
	public void placeItemBackInInventory(ItemStack stack, net.minecraft.util.Prediction prediction) {
		for (int i = -1; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
			int slot = i < 0 ? selected : i;
			ItemStack held = items[slot];
			if (!held.isEmpty() && held.getItem() == stack.getItem() && held.getComponents().equals(stack.getComponents())) {
				int moved = Math.min(stack.getCount(), held.getItem().getDefaultMaxStackSize() - held.getCount());
				if (moved > 0) {
					held.setCount(held.getCount() + moved);
					stack.setCount(stack.getCount() - moved);
				}
			}
		}
		if (!stack.isEmpty()) {
			add(stack);
		}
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
