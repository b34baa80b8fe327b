// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The renderers of block entity types. */
public final class BlockEntityRendererRegistry {
	private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new HashMap<>();

	private BlockEntityRendererRegistry() {
	}

	/** The renderer maker registered for a type, as the game looks it up when it makes the renderers. */
	public static BlockEntityRendererProvider<?, ?> get(BlockEntityType<?> type) {
		return PROVIDERS.get(type);
	}

	public static <E extends net.minecraft.world.level.block.entity.BlockEntity, S extends net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState> void register(BlockEntityType<? extends E> type,
		BlockEntityRendererProvider<E, S> provider) {
		PROVIDERS.put(type, provider);
	}
}
