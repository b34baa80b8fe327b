/*
 * Wraps the recipe assembly a crafting grid change triggers: the game still assembles the result,
 * then the author dyeing rules decide, knowing the player, which stack goes into the result slot.
 */
package scribe.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.inventory.CraftingMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import scribe.colors.AuthorDyeing;

/// A crafting grid's result for a player goes through the author and book-dyeing gates.
@Mixin(CraftingMenu.class)
public abstract class CraftingMenuDyeMixin {
	/**
	 * Only the assemble call is wrapped, so recipe matching and the rest of the grid update run as
	 * the game has them.
	 */
	@WrapOperation(
		method = "slotChangedCraftingGrid",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/crafting/CraftingRecipe;assemble(Lnet/minecraft/world/item/crafting/RecipeInput;)Lnet/minecraft/world/item/ItemStack;")
	)
	private static ItemStack scribe$authorDyes(CraftingRecipe recipe, RecipeInput input, Operation<ItemStack> original, @Local(argsOnly = true) Player player) {
		// The original assembly must run first, because craftedBy judges the assembled stack; the
		// recipe goes along so the gate can tell which recipe made it.
		return AuthorDyeing.craftedBy(recipe, original.call(recipe, input), player);
	}
}
