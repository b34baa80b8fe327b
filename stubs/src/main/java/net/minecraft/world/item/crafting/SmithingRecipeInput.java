// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** The three slots of a smithing table. */
public record SmithingRecipeInput(ItemStack template, ItemStack base, ItemStack addition) implements RecipeInput {
	@Override
	public ItemStack getItem(int index) {
		return switch (index) {
			case 0 -> template;
			case 1 -> base;
			case 2 -> addition;
			default -> throw new IllegalArgumentException("No item at " + index);
		};
	}

	@Override
	public int size() {
		return 3;
	}
}
