/*
 * Hooks the static factory that builds baked-quad material infos so that each info it returns is
 * handed to WrittenBookGlint, and whatever that call gives back becomes the factory's result.
 */
package scribe.client.mixin;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.client.colors.WrittenBookGlint;

/**
 * Passes every created baked-quad material through {@link WrittenBookGlint}.
 */
@Mixin(BakedQuad.MaterialInfo.class)
public abstract class BakedQuadMaterialInfoMixin {
	/**
	 * Runs at return so the vanilla info is already built; cancellable is required because the
	 * handler replaces the return value.
	 */
	@Inject(method = "of", at = @At("RETURN"), cancellable = true)
	private static void scribe$writtenBookGlint(Material.Baked material, Transparency transparency, int tintIndex,
			@Nullable Direction shadeDirectionOverride, int lightEmission,
			CallbackInfoReturnable<BakedQuad.MaterialInfo> cir) {
		cir.setReturnValue(WrittenBookGlint.material(cir.getReturnValue()));
	}
}
