// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A box lined up with the axes. */
public class AABB {
	public final double minX;
	public final double minY;
	public final double minZ;
	public final double maxX;
	public final double maxY;
	public final double maxZ;

	public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
		minX = Math.min(x1, x2);
		minY = Math.min(y1, y2);
		minZ = Math.min(z1, z2);
		maxX = Math.max(x1, x2);
		maxY = Math.max(y1, y2);
		maxZ = Math.max(z1, z2);
	}

	/** The box of one block space. */
	public AABB(BlockPos pos) {
		this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
	}

	public AABB(Vec3 from, Vec3 to) {
		this(from.x, from.y, from.z, to.x, to.y, to.z);
	}

	public AABB inflate(double amount) {
		return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
	}

	public AABB inflate(double x, double y, double z) {
		return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
	}

	/** The box stretched along the vector. */
	public AABB expandTowards(Vec3 by) {
		return new AABB(minX + Math.min(0, by.x), minY + Math.min(0, by.y), minZ + Math.min(0, by.z),
			maxX + Math.max(0, by.x), maxY + Math.max(0, by.y), maxZ + Math.max(0, by.z));
	}

	/** Where the segment from {@code from} to {@code to} first enters the box. */
	public java.util.Optional<Vec3> clip(Vec3 from, Vec3 to) {
		// A start inside the box gives the start itself here, since enter stays 0. Minecraft's
		// clip tests only the faces the segment moves toward, so it gives no point for a start
		// inside the box.
		double enter = 0;
		double leave = 1;
		double[] start = {from.x, from.y, from.z};
		double[] step = {to.x - from.x, to.y - from.y, to.z - from.z};
		double[] low = {minX, minY, minZ};
		double[] high = {maxX, maxY, maxZ};
		for (int axis = 0; axis < 3; axis++) {
			if (Math.abs(step[axis]) < 1.0E-9) {
				if (start[axis] < low[axis] || start[axis] > high[axis]) {
					return java.util.Optional.empty();
				}
				continue;
			}
			double a = (low[axis] - start[axis]) / step[axis];
			double b = (high[axis] - start[axis]) / step[axis];
			enter = Math.max(enter, Math.min(a, b));
			leave = Math.min(leave, Math.max(a, b));
		}
		if (enter > leave) {
			return java.util.Optional.empty();
		}
		return java.util.Optional.of(new Vec3(from.x + step[0] * enter, from.y + step[1] * enter, from.z + step[2] * enter));
	}

	public AABB move(double dx, double dy, double dz) {
		return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
	}

	public boolean intersects(AABB other) {
		return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ;
	}

	public boolean contains(Vec3 at) {
		return at.x >= minX && at.x < maxX && at.y >= minY && at.y < maxY && at.z >= minZ && at.z < maxZ;
	}

	public Vec3 getCenter() {
		return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
	}

	public double getXsize() {
		return maxX - minX;
	}

	public double getYsize() {
		return maxY - minY;
	}

	public double getZsize() {
		return maxZ - minZ;
	}

	@Override
	public String toString() {
		return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
	}
}
