// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

/** The items a recipe looks at. */
public interface RecipeInput {
	ItemStack getItem(int index);

	int size();
}
