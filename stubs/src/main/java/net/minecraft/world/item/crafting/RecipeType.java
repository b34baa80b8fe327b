// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

/** Which block's grid a recipe belongs to. */
public record RecipeType<T extends Recipe<?>>(String name) {
	public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>("crafting");
	public static final RecipeType<SmithingRecipe> SMITHING = new RecipeType<>("smithing");
}
