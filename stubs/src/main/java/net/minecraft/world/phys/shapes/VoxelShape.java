// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A shape, kept here as one box. */
public final class VoxelShape {
	private final AABB box;

	VoxelShape(AABB box) {
		this.box = box;
	}

	public AABB bounds() {
		return box;
	}
}
