/*
 * Lets EnchantColors substitute the tint that the vanilla dye tint source computes for a stack.
 */
package scribe.client.mixin;

import net.minecraft.client.color.item.Dye;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.client.colors.EnchantColors;

/**
 * Lets {@link EnchantColors} override the resolved dye tint of a book stack.
 */
@Mixin(Dye.class)
public abstract class DyeTintMixin {
	/**
	 * Injected at return, so the vanilla colour is already resolved and is passed to bookColor as
	 * the default.
	 */
	@Inject(method = "calculate", at = @At("RETURN"), cancellable = true)
	private void scribe$enchantColor(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner,
			CallbackInfoReturnable<Integer> cir) {
		int color = cir.getReturnValue();
		int shown = EnchantColors.get().bookColor(stack, color);
		// The return value is replaced only when bookColor gives a different colour, so an
		// unchanged colour leaves the vanilla result in place.
		if (shown != color) cir.setReturnValue(shown);
	}
}
