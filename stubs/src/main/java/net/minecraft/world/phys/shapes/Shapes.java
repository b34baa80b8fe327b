// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** Makes shapes. */
public final class Shapes {
	private Shapes() {
	}

	public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		return new VoxelShape(new AABB(minX, minY, minZ, maxX, maxY, maxZ));
	}
}
