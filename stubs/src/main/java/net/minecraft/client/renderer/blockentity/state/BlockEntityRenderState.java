// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;

/** What a block entity's renderer reads in a frame. */
public class BlockEntityRenderState {
	public BlockPos blockPos = BlockPos.ZERO;
	public int lightCoords;
}
