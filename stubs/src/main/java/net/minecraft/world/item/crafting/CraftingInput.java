// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The stacks of a crafting grid, row by row. */
public final class CraftingInput implements RecipeInput {
	public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
	private final int width;
	private final int height;
	private final List<ItemStack> items;
	private final int ingredientCount;

	private CraftingInput(int width, int height, List<ItemStack> items) {
		this.width = width;
		this.height = height;
		this.items = items;
		this.ingredientCount = (int) items.stream().filter(stack -> !stack.isEmpty()).count();
	}

	public static CraftingInput of(int width, int height, List<ItemStack> items) {
		if (width * height != items.size()) {
			throw new IllegalArgumentException("A " + width + "x" + height + " grid holds " + width * height + " stacks, not " + items.size());
		}
		// Unlike the game, which trims empty outer rows and columns, this keeps the grid as given
		// and gives EMPTY only for a zero side.
		return width == 0 || height == 0 ? EMPTY : new CraftingInput(width, height, List.copyOf(items));
	}

	@Override
	public ItemStack getItem(int index) {
		return items.get(index);
	}

	public ItemStack getItem(int x, int y) {
		return items.get(x + y * width);
	}

	@Override
	public int size() {
		return items.size();
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public List<ItemStack> items() {
		return items;
	}

	/** How many stacks are not empty. */
	public int ingredientCount() {
		return ingredientCount;
	}

	public boolean isEmpty() {
		return ingredientCount == 0;
	}
}
