// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

/** The ingredients the recipe book places in the grid. */
public record PlacementInfo(List<Optional<Ingredient>> slots) {
	public static PlacementInfo createFromOptionals(List<Optional<Ingredient>> slots) {
		return new PlacementInfo(List.copyOf(slots));
	}

	public static PlacementInfo create(List<Ingredient> ingredients) {
		return new PlacementInfo(ingredients.stream().map(Optional::of).toList());
	}
}
