// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.util.StringRepresentable;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** One of the six faces of a block, with its step. */
public enum Direction implements StringRepresentable {
	DOWN("down", 0, -1, 0, -1),
	UP("up", 0, 1, 0, -1),
	NORTH("north", 0, 0, -1, 2),
	SOUTH("south", 0, 0, 1, 0),
	WEST("west", -1, 0, 0, 1),
	EAST("east", 1, 0, 0, 3);

	public static final Codec<Direction> CODEC = Codec.STRING.comapFlatMap(name -> {
		Direction direction = byName(name);
		return direction != null ? DataResult.success(direction) : DataResult.error(() -> "Unknown direction: " + name);
	}, Direction::getSerializedName);

	private final String name;
	private final int x;
	private final int y;
	private final int z;
	/** South 0, west 1, north 2, east 3; -1 for up and down. */
	private final int data2d;

	Direction(String name, int x, int y, int z, int data2d) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
		this.data2d = data2d;
	}

	@Override
	public String getSerializedName() {
		return name;
	}

	public String getName() {
		return name;
	}

	public static @Nullable Direction byName(@Nullable String name) {
		for (Direction direction : values()) {
			if (direction.name.equals(name)) {
				return direction;
			}
		}
		return null;
	}

	public int getStepX() {
		return x;
	}

	public int getStepY() {
		return y;
	}

	public int getStepZ() {
		return z;
	}

	public Vec3i getUnitVec3i() {
		return new Vec3i(x, y, z);
	}

	public Direction getOpposite() {
		return switch (this) {
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	public Axis getAxis() {
		return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
	}

	/** Turned a quarter clockwise, seen from above (horizontal faces only). */
	public Direction getClockWise() {
		return switch (this) {
			case NORTH -> EAST;
			case EAST -> SOUTH;
			case SOUTH -> WEST;
			case WEST -> NORTH;
			default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
		};
	}

	public Direction getCounterClockWise() {
		return getClockWise().getOpposite();
	}

	public int get2DDataValue() {
		return data2d;
	}

	/** The yaw that looks this way (south 0, west 90, north 180, east 270). */
	public float toYRot() {
		return (data2d & 3) * 90.0F;
	}

	public static Direction from2DDataValue(int value) {
		// floorMod sends a negative value round the cycle, so -1 gives EAST here, while the game
		// takes the absolute remainder, so -1 gives WEST there.
		int v = Math.floorMod(value, 4);
		return v == 0 ? SOUTH : v == 1 ? WEST : v == 2 ? NORTH : EAST;
	}

	/** The horizontal direction a yaw looks toward. */
	public static Direction fromYRot(double yaw) {
		return from2DDataValue((int) Math.floor(yaw / 90.0 + 0.5));
	}

	/** The direction closest to the vector. */
	public static Direction getApproximateNearest(double dx, double dy, double dz) {
		Direction best = NORTH;
		// Starting below every dot product makes a zero vector give DOWN, the first face checked;
		// the game starts just above zero, so there it gives NORTH.
		double most = Double.NEGATIVE_INFINITY;
		for (Direction direction : values()) {
			double dot = dx * direction.x + dy * direction.y + dz * direction.z;
			if (dot > most) {
				most = dot;
				best = direction;
			}
		}
		return best;
	}

	public static Direction getApproximateNearest(Vec3 vec) {
		return getApproximateNearest(vec.x, vec.y, vec.z);
	}

	public enum Axis {
		X, Y, Z;

		public boolean isHorizontal() {
			return this != Y;
		}

		public boolean isVertical() {
			return this == Y;
		}

		public int choose(int x, int y, int z) {
			return this == X ? x : this == Y ? y : z;
		}

		public double choose(double x, double y, double z) {
			return this == X ? x : this == Y ? y : z;
		}
	}

	/** The four horizontal faces. */
	public enum Plane {
		HORIZONTAL;

		public Direction[] faces() {
			return new Direction[] {NORTH, EAST, SOUTH, WEST};
		}
	}
}
