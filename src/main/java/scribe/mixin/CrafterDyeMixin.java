/*
 * Reworks the recipe lookup a crafter block makes: the recipe the game found, possibly none, goes
 * with the crafter's grid to the author dyeing rules, and their answer is what the crafter uses.
 */
package scribe.mixin;

import java.util.Optional;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.CrafterBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import scribe.colors.AuthorDyeing;

/// A crafter drops a dye recipe for authored books, and for books while book dyeing is off.
@Mixin(CrafterBlock.class)
public abstract class CrafterDyeMixin {
	/**
	 * The handler is static to match its target, and the grid input is captured from the method's
	 * own arguments.
	 */
	@ModifyReturnValue(method = "getPotentialResults", at = @At("RETURN"))
	private static Optional<RecipeHolder<CraftingRecipe>> scribe$authorDyes(Optional<RecipeHolder<CraftingRecipe>> recipe, @Local(argsOnly = true) CraftingInput input) {
		return AuthorDyeing.forCrafter(recipe, input);
	}
}
