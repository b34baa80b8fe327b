// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/** The crafter: powered, it crafts from its 3x3 grid with no player, and drops the result. */
public class CrafterBlock extends Block {
	public CrafterBlock() {
		super(false, true);
	}

	/** The recipe the crafter would use for the grid. */
	public static Optional<RecipeHolder<CraftingRecipe>> getPotentialResults(ServerLevel level, CraftingInput input) {
		return level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
	}

	/** What one pulse crafts from the grid: the recipe's result, or nothing. */
	public static ItemStack craft(ServerLevel level, CraftingInput input) {
		return getPotentialResults(level, input).map(recipe -> recipe.value().assemble(input)).orElse(ItemStack.EMPTY);
	}
}
