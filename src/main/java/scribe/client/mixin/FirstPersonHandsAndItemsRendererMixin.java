/*
 * Adds the first-person book after the game has submitted the hands and held items for the frame.
 * It reuses their pose stack, partial tick and light, so the book draws in the same view space and
 * lighting as the hands.
 */
package scribe.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.PlayerRenderState;
import net.minecraft.client.renderer.state.FirstPersonHandsAndItemsRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.FirstPersonBook;

/**
 * While the player reads, the book is drawn in first person after the (lowered) hands.
 */
@Mixin(FirstPersonHandsAndItemsRenderer.class)
public abstract class FirstPersonHandsAndItemsRendererMixin {
	/**
	 * Injected at the tail, so the book comes after the hands and items. FirstPersonBook.submit
	 * pushes and pops its own pose, leaving the stack as it found it.
	 */
	@Inject(method = "submitHandsWithItems(FLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/entity/state/PlayerRenderState;Lnet/minecraft/client/renderer/state/FirstPersonHandsAndItemsRenderState;)V",
		at = @At("TAIL"))
	private void scribe$book(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector, PlayerRenderState player,
			FirstPersonHandsAndItemsRenderState hands, CallbackInfo ci) {
		// Without a local player there is nothing to read, so no book is drawn.
		if (Minecraft.getInstance().player != null) {
			// The light comes from the player render state the hands were drawn with, not from the
			// player object.
			FirstPersonBook.submit(poseStack, collector, Minecraft.getInstance().player, player.lightCoords, partialTicks);
		}
	}
}
