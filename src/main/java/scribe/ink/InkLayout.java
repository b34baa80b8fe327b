package scribe.ink;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;

/**
 * The placement model for ink boxes in one place: floor spots for up to four boxes in a space,
 * the rotation indices, and the transforms the displays render with.
 */
public final class InkLayout {

	/** A box's width when it has the space to itself. */
	public static final float BOX_WIDTH = 0.5f;

	public static final float BOX_HEIGHT = 0.5f;

	public static final float BOX_HEIGHT_OPEN = 1.0f;

	public static final float DISPLAY_WIDTH = 1.0f;

	public static final float DISPLAY_HEIGHT = 1.0f;

	/** The scale of the menu icons. */
	public static final float ICON_SCALE = BOX_WIDTH / DISPLAY_WIDTH;

	/** The quill's offsets in its icon. */
	public static final float QUILL_UP = 0.5f;

	public static final float QUILL_RIGHT = 0.0625f;

	public static final float QUILL_BACK = 0.0625f;

	/**
	 * RotationSegment's maximum index plus one, for example 15 + 1 = 16; it is a power of two, so
	 * normalize can wrap with a mask.
	 */
	public static final int ROTATIONS = RotationSegment.getMaxSegmentIndex() + 1;

	/**
	 * A 4/16-wide, 5/16-tall box centered on the block floor.
	 */
	public static final VoxelShape OUTLINE = Shapes.box(
		6.0 / 16.0, 0.0, 6.0 / 16.0,
		10.0 / 16.0, 5.0 / 16.0, 10.0 / 16.0
	);

	public static final double DROP_HEIGHT = 0.25;

	public static final int MAX_BOTTLES = 4;

	/** A box's width when it shares the space with others. */
	public static final float BOX_WIDTH_SHARED = 0.3125f;

	/** Floor offsets in sixteenths of a block, per box count. */
	private static final int[][][] LAYOUTS = {
		{{8, 8}},
		{{10, 12}, {6, 4}},
		{{8, 12}, {12, 5}, {4, 4}},
		{{10, 12}, {12, 5}, {6, 4}, {4, 11}}
	};

	/**
	 * π as a float: a 180° turn about Y.
	 */
	private static final float HALF_TURN = 3.1415927f;

	private InkLayout() {
	}

	/* ---- reading a space ---- */

	public static Vec3 anchor(BlockPos space) {
		return Vec3.atBottomCenterOf(space);
	}

	/** Where slot {@code index} of {@code count} sits — an offset in sixteenths of a block on the floor. */
	public static Vec3 spot(BlockPos space, int count, int index) {
		// count must be 1 to 4 and index below count, or this throws. For example, count 2 with
		// index 1 gives {6, 4}, an offset of x+0.375, z+0.25.
		int[] at = LAYOUTS[count - 1][index];
		return new Vec3(space.getX() + at[0] / 16.0, space.getY(), space.getZ() + at[1] / 16.0);
	}

	/** A box's width for {@code count} boxes in a space: whole alone, narrower when shared. */
	public static float boxWidth(int count) {
		// A count of 0 or less also gets BOX_WIDTH.
		return count > 1 ? BOX_WIDTH_SHARED : BOX_WIDTH;
	}

	/**
	 * Gives each position in {@code from} its own slot of {@code count}, trying every arrangement
	 * and keeping the one with the least total squared distance.
	 */
	public static int[] assign(BlockPos space, List<Vec3> from, int count) {
		// The identity order is the lexicographically first permutation, so the loop visits all
		// count! orders, at most 4! = 24.
		int[] spots = new int[count];
		for (int i = 0; i < count; i++) {
			spots[i] = i;
		}

		int[] best = null;
		double bestCost = Double.MAX_VALUE;
		do {
			double cost = 0.0;
			// Only the first from.size() slots are costed, so from must hold no more than count
			// positions.
			for (int i = 0; i < from.size(); i++) {
				cost += from.get(i).distanceToSqr(spot(space, count, spots[i]));
			}
			// Orders that differ only in unused tail slots cost the same. The strict comparison
			// keeps the earliest of equal orders.
			if (cost < bestCost - 1.0e-9) {
				bestCost = cost;
				// Truncated, so the result has one slot per position in from.
				best = Arrays.copyOf(spots, from.size());
			}
		} while (nextPermutation(spots));

		return best == null ? new int[0] : best;
	}

	/** The first slot not taken, or the last slot when all are. */
	public static int leftOver(int[] taken, int count) {
		for (int i = 0; i < count; i++) {
			boolean used = false;
			for (int t : taken) {
				used |= t == i;
			}
			if (!used) {
				return i;
			}
		}
		return count - 1;
	}

	/** Rearranges {@code a} into the next lexicographic permutation; false once past the last. */
	private static boolean nextPermutation(int[] a) {
		// Rightmost i with a[i] < a[i+1]. For example, [0,2,1] gives i=0; swapping with the
		// rightmost larger value gives [1,2,0], and reversing the tail gives [1,0,2].
		int i = a.length - 2;
		while (i >= 0 && a[i] >= a[i + 1]) {
			i--;
		}
		if (i < 0) {
			return false;
		}
		int j = a.length - 1;
		while (a[j] <= a[i]) {
			j--;
		}
		int t = a[i];
		a[i] = a[j];
		a[j] = t;
		for (int l = i + 1, r = a.length - 1; l < r; l++, r--) {
			t = a[l];
			a[l] = a[r];
			a[r] = t;
		}
		return true;
	}

	/* ---- rotations ---- */

	/** Yaw to rotation index, through {@link RotationSegment}, turned half around. */
	public static int rotationOf(float yRot) {
		// Yaw 0 becomes segment 8.
		return RotationSegment.convertToSegment(yRot + 180.0f);
	}

	public static int rotationOf(Direction facing) {
		// Up and down have no yaw, so they map to index 0.
		return facing.getAxis() == Direction.Axis.Y ? 0 : rotationOf(facing.toYRot());
	}

	/** Wraps a rotation index into range. */
	public static int normalize(int rotation) {
		// Correct only while ROTATIONS is a power of two; -1 wraps to ROTATIONS - 1.
		return rotation & RotationSegment.getMaxSegmentIndex();
	}

	/* ---- icons ---- */

	/** The pot's icon transform. */
	public static Matrix4f potIcon() {
		// JOML post-multiplies, so points are scaled first, then turned, then lifted. A lift of
		// 0.25 is half the display height at scale 0.5.
		return new Matrix4f()
			.translate(0.0f, 0.25f, 0.0f)
			.rotateY(-HALF_TURN)
			.scale(ICON_SCALE);
	}

	/** The quill's icon transform. */
	public static Matrix4f quillIcon() {
		// The quill offsets are applied after the turn and are not scaled, so they are in turned
		// block units.
		return new Matrix4f()
			.translate(0.0f, QUILL_UP, 0.0f)
			.rotateY(-HALF_TURN)
			.translate(-QUILL_RIGHT, 0.0f, QUILL_BACK)
			.scale(ICON_SCALE);
	}

	public static Matrix4f potFrame() {
		return new Matrix4f()
			.translate(0.0f, DISPLAY_HEIGHT / 2, 0.0f)
			.rotateY(-HALF_TURN);
	}

	/** The quill's transform, turned to {@code rotation}. */
	public static Matrix4f quillFrame(int rotation) {
		// Each index is 22.5°; rotation 4 turns the quill -90° about Y.
		float angle = RotationSegment.convertToDegrees(normalize(rotation));
		return new Matrix4f()
			.translate(0.0f, DISPLAY_HEIGHT / 2, 0.0f)
			.rotateY((float) Math.toRadians(-angle));
	}
}
