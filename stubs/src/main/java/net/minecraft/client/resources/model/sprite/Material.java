// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.resources.model.sprite;

/** A sprite with how it is drawn. */
public final class Material {
	private Material() {
	}

	/** A material ready to draw. */
	public record Baked(net.minecraft.client.renderer.texture.TextureAtlasSprite sprite) {
	}
}
