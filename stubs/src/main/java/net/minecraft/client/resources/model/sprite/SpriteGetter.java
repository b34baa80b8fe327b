// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** Finds sprites in their atlases. */
@FunctionalInterface
public interface SpriteGetter {
	TextureAtlasSprite get(SpriteId sprite);
}
