package scribe.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the render state behind {@link GuiGraphicsExtractor} so a screen can queue a
 * picture-in-picture state directly.
 */
@Mixin(GuiGraphicsExtractor.class)
public interface GuiGraphicsExtractorAccess {
	/**
	 * Returns the live render state; anything added through it is drawn with the rest of the
	 * frame's GUI.
	 */
	@Accessor("guiRenderState")
	GuiRenderState scribe$guiRenderState();
}
