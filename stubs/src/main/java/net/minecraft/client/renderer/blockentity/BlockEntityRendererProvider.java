// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity;

/** Makes the renderer of a block entity type. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends net.minecraft.world.level.block.entity.BlockEntity,
	S extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> {
	BlockEntityRenderer<T, S> create(Context context);

	/** What block entity renderers are made with: the baked model layers and the sprites. */
	class Context {
		private final net.minecraft.client.renderer.entity.EntityRendererProvider.Context entities = new net.minecraft.client.renderer.entity.EntityRendererProvider.Context();

		public net.minecraft.client.model.geom.ModelPart bakeLayer(net.minecraft.client.model.geom.ModelLayerLocation layer) {
			return entities.bakeLayer(layer);
		}

		public net.minecraft.client.resources.model.sprite.SpriteGetter getSprites() {
			return entities.getSprites();
		}
	}
}
