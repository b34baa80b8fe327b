// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

/** A recipe of the smithing table. */
public interface SmithingRecipe extends Recipe<SmithingRecipeInput> {
	@Override
	default RecipeType<SmithingRecipe> getType() {
		return RecipeType.SMITHING;
	}
}
