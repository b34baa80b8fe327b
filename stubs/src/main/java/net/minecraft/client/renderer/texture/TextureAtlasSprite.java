// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A sprite of a texture atlas. */
public record TextureAtlasSprite(Identifier atlas, SpriteContents contents) {
	/** What the sprite shows: its name. */
	public record SpriteContents(Identifier name) {
	}
}
