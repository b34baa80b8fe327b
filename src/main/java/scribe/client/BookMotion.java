package scribe.client;

import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.util.Mth;

import scribe.client.colors.GuiBookTint;

/**
 * Tracks a book's page flip and opening over ticks, and turns them into a
 * [BookModel.State].
 */
public final class BookMotion {
	/** How hard the flip is pulled towards its target. */
	public static final float FLIP_PULL = 0.4F;

	/** The fastest a leaf turns. */
	public static final float FLIP_MAX_SPEED = 0.2F;

	/** How heavily one frame's speed carries the next. */
	public static final float FLIP_SMOOTHING = 0.9F;

	/** How far open moves in a tick. */
	public static final float OPEN_STEP = 0.1F;

	/** Below this distance and speed, the flip counts as at rest. */
	static final float REST = 0.002F;

	/** The most leaves the target may run ahead of or behind the current flip. */
	public static final int MAX_LEAVES = 3;

	/**
	 * The current flip, measured in leaves.
	 */
	private float flip;
	/**
	 * The flip at the previous tick, used for interpolation.
	 */
	private float oFlip;
	/**
	 * The flip target.
	 */
	private float flipT;
	/**
	 * The flip speed, in leaves per tick.
	 */
	private float flipA;
	private float open;
	private float oOpen;
	private boolean opening;

	/** A book that starts open starts fully open. */
	public BookMotion(boolean open) {
		this.open = open ? 1.0F : 0.0F;
		this.oOpen = this.open;
		this.opening = open;
	}

	/** Whether the book should be opening or closing. */
	public void setOpen(boolean open) {
		opening = open;
	}

	public boolean opening() {
		return opening;
	}

	/** Move the flip target by a number of leaves, kept within [#MAX_LEAVES] of the current flip. */
	public void turn(int leaves) {
		if (leaves == 0) {
			return;
		}
		// Clamped around the current flip, not the old target. With flip 0.5, target 2 and a turn
		// of +5, the target becomes 3.5.
		flipT = Mth.clamp(flipT + leaves, flip - MAX_LEAVES, flip + MAX_LEAVES);
	}

	public void tick() {
		oOpen = open;
		open = Mth.clamp(open + (opening ? OPEN_STEP : -OPEN_STEP), 0.0F, 1.0F);

		// Ease the flip towards its target with a capped, smoothed speed.
		oFlip = flip;
		// A distance of 2 leaves gives 2 × 0.4 = 0.8, capped to 0.2.
		float pull = Mth.clamp((flipT - flip) * FLIP_PULL, -FLIP_MAX_SPEED, FLIP_MAX_SPEED);
		// Each tick the speed closes 90% of the gap to the pull.
		flipA += (pull - flipA) * FLIP_SMOOTHING;
		flip += flipA;

		// Once settled, snap to the target and drop the whole leaves so the values stay small.
		if (Math.abs(flipT - flip) < REST && Math.abs(flipA) < REST) {
			// Floor, not truncation: a target of -1.5 drops -2 and becomes 0.5. oFlip is shifted
			// by the same amount, so interpolation does not jump.
			float whole = (float) Math.floor(flipT);
			flipT -= whole;
			oFlip -= whole;
			flip = flipT;
			flipA = 0.0F;
		}
	}

	/** Whether the book has finished moving. */
	public boolean resting() {
		// Exact comparison works because tick snaps flip to the target and the clamp lands open
		// exactly on 0 or 1.
		return flip == flipT && flipA == 0.0F && oFlip == flip && open == (opening ? 1.0F : 0.0F) && oOpen == open;
	}

	/** The interpolated flip position. */
	public float flip(float partialTicks) {
		return Mth.lerp(partialTicks, oFlip, flip);
	}

	/** The interpolated openness. */
	public float open(float partialTicks) {
		return Mth.lerp(partialTicks, oOpen, open);
	}

	/** How far the flip still has to go to reach its target. */
	public float pending() {
		return flipT - flip;
	}

	/** The model's state: how open, which leaf is up. */
	public BookModel.State state(float partialTicks, float openness) {
		return GuiBookTint.bookState(open(partialTicks) * openness, flip(partialTicks));
	}

	/** The same state with the flip negated; openness is not mirrored. */
	public BookModel.State mirroredState(float partialTicks, float openness) {
		return GuiBookTint.bookState(open(partialTicks) * openness, -flip(partialTicks));
	}
}
