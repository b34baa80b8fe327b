// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.feature;

/** Draws models. */
public final class ModelFeatureRenderer {
	private ModelFeatureRenderer() {
	}

	/** How far a block is broken, for the crumbling overlay. */
	public record CrumblingOverlay(int progress) {
	}
}
