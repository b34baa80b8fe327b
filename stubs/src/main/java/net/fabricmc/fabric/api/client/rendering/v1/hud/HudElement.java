// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Something drawn on the in-game HUD each frame. */
@FunctionalInterface
public interface HudElement {
	void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker delta);
}
