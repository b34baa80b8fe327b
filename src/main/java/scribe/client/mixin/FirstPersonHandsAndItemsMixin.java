/*
 * Hooks the end of the first-person hands tick and passes the tick to FirstPersonBook. It casts
 * this object to the accessor that can set the hand heights.
 */
package scribe.client.mixin;

import net.minecraft.client.player.FirstPersonHandsAndItems;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.FirstPersonBook;

/**
 * While the player reads, the hands stay lowered.
 */
@Mixin(FirstPersonHandsAndItems.class)
public abstract class FirstPersonHandsAndItemsMixin {
	@Inject(method = "tick(Lnet/minecraft/client/player/LocalPlayer;)V", at = @At("TAIL"))
	private void scribe$lowerHands(LocalPlayer player, CallbackInfo ci) {
		// At the tail, any heights set here replace those the game's tick just computed.
		FirstPersonBook.tick((FirstPersonHandsAndItemsAccessor) this, player);
	}
}
