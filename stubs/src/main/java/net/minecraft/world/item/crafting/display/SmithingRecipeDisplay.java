// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting.display;

/** A smithing recipe in the recipe book. */
public record SmithingRecipeDisplay(SlotDisplay template, SlotDisplay base, SlotDisplay addition, SlotDisplay result,
								   SlotDisplay craftingStation) implements RecipeDisplay {
}
