package scribe.access;

import net.minecraft.world.level.block.entity.LecternBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Forwards lectern page turns to a single optional listener.
 */
public final class LecternWatch {

	public static final int LEAF_TURN = 23_579;

	@FunctionalInterface
	public interface Listener {

		/** A turn happened on {@code lectern}, with its closed state and page before and after. */
		void arrived(LecternBlockEntity lectern, boolean wasClosed, boolean closed, int oldPage, int newPage);

	}

	/**
	 * Holds one listener at a time; listen replaces whatever was set before.
	 */
	private static @Nullable Listener listener;

	private LecternWatch() {}

	/** Sets the single listener; {@code null} clears it. */
	public static void listen(@Nullable Listener what) {
		listener = what;
	}

	/** Forwards the turn to the listener, if any. */
	public static void arrived(LecternBlockEntity lectern, boolean wasClosed, boolean closed, int oldPage, int newPage) {
		// Read once into a local so a listen(null) between the check and the call can't leave the
		// call on null.
		Listener current = listener;

		if (current != null) {
			current.arrived(lectern, wasClosed, closed, oldPage, newPage);
		}
	}

}
