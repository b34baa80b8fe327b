/*
 * Short-circuits orientation for displays that InkPotsClient reports as drawn fixed, returning an
 * identity rotation so they keep only their own transformation.
 */
package scribe.client.mixin;

import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.world.entity.Display;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.client.ink.InkPotsClient;

/**
 * Gives displays that {@link InkPotsClient} draws fixed no camera-facing rotation.
 */
@Mixin(DisplayRenderer.class)
public abstract class InkDisplayOrientationMixin {
	/**
	 * Injected at head and cancellable, so the vanilla orientation code is skipped entirely for
	 * those displays.
	 */
	@Inject(method = "calculateOrientation", at = @At("HEAD"), cancellable = true)
	private void scribe$inkOrientation(Display.RenderState renderState, DisplayEntityRenderState state,
			Quaternionf output, CallbackInfoReturnable<Quaternionf> cir) {
		// The caller's output quaternion is reset to identity in place and returned.
		if (InkPotsClient.drawnFixed(state)) cir.setReturnValue(output.identity());
	}
}
