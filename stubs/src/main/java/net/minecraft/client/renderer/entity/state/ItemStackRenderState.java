// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

/** An item as it is drawn; empty draws nothing. */
public class ItemStackRenderState {
	private ItemStack stack = ItemStack.EMPTY;
	/** The item model it is drawn with, once resolved. */
	public net.minecraft.resources.@org.jspecify.annotations.Nullable Identifier model;

	public boolean isEmpty() {
		return stack.isEmpty();
	}

	public void clear() {
		stack = ItemStack.EMPTY;
		model = null;
	}

	/** Takes the item to draw. */
	public void set(ItemStack stack) {
		this.stack = stack;
	}

	public ItemStack stack() {
		return stack;
	}
}
