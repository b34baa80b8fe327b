// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

/** A block's position. */
public record BlockPos(int getX, int getY, int getZ) {
	public static final BlockPos ZERO = new BlockPos(0, 0, 0);
	/**
	 * This sends three ints, twelve bytes, while the game packs the position into one long, so the
	 * two formats can't read each other.
	 */
	public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of(
		(buf, pos) -> buf.writeInt(pos.getX).writeInt(pos.getY).writeInt(pos.getZ),
		buf -> new BlockPos(buf.readInt(), buf.readInt(), buf.readInt()));

	/** The block that holds the point. */
	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public static BlockPos containing(Vec3 at) {
		return containing(at.x, at.y, at.z);
	}

	public BlockPos offset(int x, int y, int z) {
		return new BlockPos(getX + x, getY + y, getZ + z);
	}

	public BlockPos relative(Direction direction) {
		return relative(direction, 1);
	}

	public BlockPos relative(Direction direction, int steps) {
		return offset(direction.getStepX() * steps, direction.getStepY() * steps, direction.getStepZ() * steps);
	}

	public BlockPos above() {
		return relative(Direction.UP);
	}

	public BlockPos below() {
		return relative(Direction.DOWN);
	}

	public BlockPos north() {
		return relative(Direction.NORTH);
	}

	public BlockPos south() {
		return relative(Direction.SOUTH);
	}

	public BlockPos west() {
		return relative(Direction.WEST);
	}

	public BlockPos east() {
		return relative(Direction.EAST);
	}

	public Vec3 getCenter() {
		return Vec3.atCenterOf(this);
	}

	/** Every position in the box between the two corners. */
	public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
		// This builds a list of separate positions up front, while the game yields one reused
		// mutable position lazily.
		java.util.List<BlockPos> all = new java.util.ArrayList<>();
		for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++) {
			for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++) {
				for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++) {
					all.add(new BlockPos(x, y, z));
				}
			}
		}
		return all;
	}

	/** The squared distance from this block's centre. */
	public double distToCenterSqr(double x, double y, double z) {
		double dx = getX() + 0.5 - x;
		double dy = getY() + 0.5 - y;
		double dz = getZ() + 0.5 - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double distToCenterSqr(net.minecraft.world.phys.Vec3 at) {
		return distToCenterSqr(at.x, at.y, at.z);
	}

	public BlockPos immutable() {
		return this;
	}

	public double distSqr(BlockPos other) {
		double dx = getX - other.getX;
		double dy = getY - other.getY;
		double dz = getZ - other.getZ;
		return dx * dx + dy * dy + dz * dz;
	}

	public String toShortString() {
		return getX + ", " + getY + ", " + getZ;
	}
}
