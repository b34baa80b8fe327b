// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

/** The tint sources of blocks. */
public final class BlockColorRegistry {
	private static final Map<Block, List<BlockTintSource>> TINTS = new HashMap<>();

	private BlockColorRegistry() {
	}

	/** The tint sources of a block, by tint index, as the game reads them to colour its model; empty for none. */
	public static List<BlockTintSource> get(Block block) {
		return TINTS.getOrDefault(block, List.of());
	}

	public static void register(List<BlockTintSource> sources, Block... blocks) {
		for (Block block : blocks) {
			TINTS.put(block, new ArrayList<>(sources));
		}
	}
}
