// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting.display;

/** How the recipe book shows a recipe. */
public interface RecipeDisplay {
}
