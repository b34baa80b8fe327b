// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

/** The overlay of hurt and flashing entities. */
public final class OverlayTexture {
	public static final int NO_OVERLAY = 0xA0000;

	private OverlayTexture() {
	}
}
