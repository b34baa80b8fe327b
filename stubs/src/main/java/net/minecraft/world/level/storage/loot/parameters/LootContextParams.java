// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.level.block.entity.BlockEntity;

/** The things a loot roll may know about. */
public final class LootContextParams {
	public static final Key<BlockEntity> BLOCK_ENTITY = new Key<>("block_entity");

	private LootContextParams() {
	}

	/** One kind of thing, by name. */
	public record Key<T>(String name) {
	}
}
