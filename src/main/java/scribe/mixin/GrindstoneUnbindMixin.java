/*
 * Takes over the grindstone's result whenever the bookbinding rules yield an unbound book from the
 * two input slots.
 */
package scribe.mixin;

import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.binding.Bookbinding;

@Mixin(GrindstoneMenu.class)
public abstract class GrindstoneUnbindMixin {
	/// A single bound book on the grindstone comes out unbound.
	@Inject(method = "computeResult", at = @At("HEAD"), cancellable = true)
	private void scribe$unbind(ItemStack input, ItemStack additional, CallbackInfoReturnable<ItemStack> callbackInfo) {
		// A null answer means the inputs are no case for unbinding, and the game's own grinding
		// runs as usual.
		ItemStack unbound = Bookbinding.unbound(input, additional);
		// Setting the return value cancels the rest of computeResult, so no vanilla result is
		// mixed in.
		if (unbound != null) callbackInfo.setReturnValue(unbound);
	}
}
