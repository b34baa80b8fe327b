/*
 * Passes every result the grindstone computes, including an empty one, to EnchantedMaker.ground
 * before it is returned.
 */
package scribe.mixin;

import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.EnchantedMaker;

@Mixin(GrindstoneMenu.class)
public abstract class GrindstoneMakerMixin {
	/// Lets the maker's stamp be cleared from whatever the grindstone produces.
	@Inject(
		method = "computeResult",
		at = @At("RETURN")
	)
	private void scribe$plainBookHasNoMaker(ItemStack input, ItemStack additional, CallbackInfoReturnable<ItemStack> callbackInfo) {
		// The returned stack itself is handed over, so any change ground makes lands on the
		// result.
		EnchantedMaker.ground(callbackInfo.getReturnValue());
	}
}
