// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/** A recipe: whether an input matches, and what it makes. */
public interface Recipe<T extends RecipeInput> {
	boolean matches(T input, Level level);

	ItemStack assemble(T input);

	RecipeSerializer<? extends Recipe<T>> getSerializer();

	PlacementInfo placementInfo();

	default boolean showNotification() {
		return true;
	}

	default String group() {
		return "";
	}

	default List<RecipeDisplay> display() {
		return List.of();
	}
}
