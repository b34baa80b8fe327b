// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteGetter;

/** Makes the renderer of an entity type. */
@FunctionalInterface
public interface EntityRendererProvider<T> {
	Object create(Context context);

	/** What renderers are made with: the baked model layers and the sprites. */
	class Context {
		public ModelPart bakeLayer(ModelLayerLocation layer) {
			return new ModelPart(List.of(), Map.of());
		}

		public SpriteGetter getSprites() {
			return sprite -> new TextureAtlasSprite(sprite.atlasLocation(), new TextureAtlasSprite.SpriteContents(sprite.texture()));
		}
	}
}
