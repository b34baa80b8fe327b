package scribe.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.FirstPersonHandsAndItems;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.FirstPersonBook;

/**
 * While the player reads, the hands stay lowered and the book is drawn in first person.
 */
@Mixin(FirstPersonHandsAndItems.class)
public abstract class FirstPersonHandsAndItemsMixin {
	@Inject(method = "tick()V", at = @At("TAIL"))
	private void scribe$lowerHands(CallbackInfo ci) {
		FirstPersonBook.tick((FirstPersonHandsAndItemsAccessor) this);
	}

	@Inject(method = "submitHandsWithItems(FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/player/LocalPlayer;I)V",
		at = @At("TAIL"))
	private void scribe$book(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int lightCoords,
			CallbackInfo ci) {
		FirstPersonBook.submit(poseStack, collector, player, lightCoords, partialTicks);
	}
}
