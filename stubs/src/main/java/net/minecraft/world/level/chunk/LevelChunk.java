// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** A part of a level. The stand-in's levels are small and are one chunk each. */
public class LevelChunk {
	private final Level level;

	public LevelChunk(Level level) {
		this.level = level;
	}

	public Map<BlockPos, BlockEntity> getBlockEntities() {
		return level.blockEntities();
	}
}
