// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The world's border: a square around the centre, this wide. */
public class WorldBorder {
	private double size = 59999968;

	public boolean isWithinBounds(BlockPos pos) {
		return Math.abs(pos.getX() + 0.5) < size / 2 && Math.abs(pos.getZ() + 0.5) < size / 2;
	}

	public void setSize(double size) {
		this.size = size;
	}
}
