// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

/** The slots of a crafting grid. */
public class CraftingContainer extends SimpleContainer {
	private final int width;
	private final int height;

	public CraftingContainer(int width, int height) {
		super(width * height);
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public List<ItemStack> getItems() {
		List<ItemStack> items = new ArrayList<>();
		for (int slot = 0; slot < getContainerSize(); slot++) {
			items.add(getItem(slot));
		}
		return items;
	}

	public CraftingInput asCraftInput() {
		return CraftingInput.of(width, height, getItems());
	}
}
