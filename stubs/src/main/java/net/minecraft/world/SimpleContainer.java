// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A container of a fixed number of slots; it tells a listener when it changes. */
public class SimpleContainer implements Container {
	private final ItemStack[] items;
	private @Nullable Runnable listener;

	public SimpleContainer(int size) {
		items = new ItemStack[size];
		Arrays.fill(items, ItemStack.EMPTY);
	}

	/** Runs after every change (a menu recomputes its result). */
	public void onChange(Runnable listener) {
		this.listener = listener;
	}

	@Override
	public int getContainerSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int slot) {
		return items[slot];
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
		setChanged();
	}

	@Override
	public void setChanged() {
		if (listener != null) {
			listener.run();
		}
	}
}
