// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity;

/** Makes the renderer of a block entity type. */
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends net.minecraft.world.level.block.entity.BlockEntity,
	S extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> {
	BlockEntityRenderer<T, S> create(Context context);

	/** What block entity renderers are made with. */
	class Context {
	}
}
