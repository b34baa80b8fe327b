// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Lighting;

/** Renders the game each frame. */
public class GameRenderer {
	private final Lighting lighting = new Lighting();
	private boolean improvedTransparency;

	public Lighting lighting() {
		return lighting;
	}

	public boolean useImprovedTransparency() {
		return improvedTransparency;
	}
}
