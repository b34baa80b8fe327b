/*
 * Wraps every blit the three vanilla book screens make while extracting their background. The
 * game's draw always runs first and unchanged, and the dyed leather is painted over it only when
 * tints are shown.
 */
package scribe.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookSignScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import scribe.client.colors.CoverTints;

/**
 * The game's own book screens show the book's leather in its dye: the tinted leather is laid over the book
 * texture where the screen draws it.
 */
@Mixin({BookViewScreen.class, BookEditScreen.class, BookSignScreen.class})
public abstract class BookScreenTintMixin {
	@WrapOperation(method = "extractBackground", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/renderpearl/api/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"))
	private void scribe$tintedLeather(GuiGraphicsExtractor graphics, RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
			int width, int height, int textureWidth, int textureHeight, Operation<Void> original) {
		// The original texture must be drawn before the leather, or the book texture would cover
		// the tint. With tints hidden, the screen draws exactly as it would without this wrapper.
		original.call(graphics, pipeline, texture, x, y, u, v, width, height, textureWidth, textureHeight);
		if (CoverTints.shown()) {
			// The same position, texture region and texture size are passed on, so the leather
			// lines up with the piece of book texture just drawn. The screen itself is handed to
			// dyeOf to find its dye.
			CoverTints.paintLeather(graphics, pipeline, x, y, u, v, width, height, textureWidth, textureHeight, CoverTints.dyeOf(this));
		}
	}
}
