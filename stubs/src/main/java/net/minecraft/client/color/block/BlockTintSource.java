// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The colour one tint index of a block model takes. */
public interface BlockTintSource {
	int color(BlockState state);

	default int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
		return color(state);
	}

	default int colorAsTerrainParticle(BlockState state, BlockAndTintGetter level, BlockPos pos) {
		return colorInWorld(state, level, pos);
	}
}
