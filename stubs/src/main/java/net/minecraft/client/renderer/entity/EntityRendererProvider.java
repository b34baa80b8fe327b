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
		/** The layer's parts: the book's lids, seam and pages for the book layer; an empty part for any other. */
		public ModelPart bakeLayer(ModelLayerLocation layer) {
			if (layer.equals(net.minecraft.client.model.geom.ModelLayers.BOOK)) {
				Map<String, ModelPart> parts = new java.util.LinkedHashMap<>();
				for (String name : List.of("left_lid", "right_lid", "seam", "left_pages", "right_pages", "flip_page1", "flip_page2")) {
					parts.put(name, new ModelPart(List.of(), Map.of()));
				}
				return new ModelPart(List.of(), parts);
			}
			return new ModelPart(List.of(), Map.of());
		}

		/** The sprites of the atlases; one that its atlas lacks is noted by the texture manager. */
		public SpriteGetter getSprites() {
			return sprite -> {
				net.minecraft.client.Minecraft.getInstance().getTextureManager().findSprite(sprite.atlasLocation(), sprite.texture());
				return new TextureAtlasSprite(sprite.atlasLocation(), new TextureAtlasSprite.SpriteContents(sprite.texture()));
			};
		}
	}
}
