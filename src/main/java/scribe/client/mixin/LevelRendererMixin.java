/*
 * Adds the mod's outlines after the game has submitted its own block outline for the frame: first
 * a placed book's, then an ink pot's, both from the same pose stack, node collector and level
 * render state.
 */
package scribe.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.ink.InkPotsClient;
import scribe.client.placed.PlacedBooksClient;

/**
 * The aimed placed book or ink pot is outlined where the game outlines the aimed block.
 */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
	/**
	 * At TAIL the game's outline is already in the collector, so these calls only add to it and
	 * cannot replace it.
	 */
	@Inject(method = "submitBlockOutline(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/LevelRenderState;)V",
		at = @At("TAIL"))
	private void scribe$outlines(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state, CallbackInfo ci) {
		// Neither call is guarded here; each client class decides from the render state whether it
		// has anything aimed at to outline.
		PlacedBooksClient.submitOutline(poseStack, collector, state);
		InkPotsClient.submitOutline(poseStack, collector, state);
	}
}
