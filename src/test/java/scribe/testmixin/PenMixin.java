package scribe.testmixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** A test mod's mixin: MixinExtras' injector with a local, on a class of the tests. */
@Mixin(targets = "scribe.MixinsTest$Pen")
abstract class PenMixin {
	@ModifyReturnValue(method = "strokes", at = @At("RETURN"))
	private int scribe$oneMore(int strokes, @Local(argsOnly = true) int words) {
		return strokes + words % 2;
	}
}
