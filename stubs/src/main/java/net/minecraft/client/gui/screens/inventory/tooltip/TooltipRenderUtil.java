// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Draws a tooltip's frame and background (the stand-in draws nothing). */
public final class TooltipRenderUtil {
	private TooltipRenderUtil() {
	}

	public static void extractTooltipBackground(GuiGraphicsExtractor graphics, int x, int y, int width, int height, @Nullable Identifier background) {
	}
}
