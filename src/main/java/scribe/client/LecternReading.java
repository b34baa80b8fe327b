package scribe.client;

import org.jspecify.annotations.Nullable;

/**
 * Decisions for reading a lectern's book: whether it has a cover to show, where it
 * starts, and where the shown page goes.
 */
public final class LecternReading {
	/** Where the shown page goes. */
	public enum Follow { STAY, TO_COVER, TO_PAGE }

	private LecternReading() { }

	/** The book has a cover, and its closed state is known. */
	public static boolean hasCover(boolean bookHasCover, @Nullable Boolean closed) {
		// A null closed state means it is unknown, and then no cover is shown.
		return bookHasCover && closed != null;
	}

	/** A closed book with a cover starts on its cover. */
	public static boolean startsAtCover(@Nullable Boolean closed, boolean hasCover) {
		return Boolean.TRUE.equals(closed) && hasCover;
	}

	/** A closed book without a cover opens when shown. */
	public static boolean opensOnShow(@Nullable Boolean closed, boolean hasCover) {
		return Boolean.TRUE.equals(closed) && !hasCover;
	}

	/** Where to send the shown page, given whether it is on the cover and the book's state. */
	public static Follow follow(boolean onCover, @Nullable Boolean closed, boolean hasCover) {
		// A null state counts as open, so an unknown book shown on its cover goes to the page.
		var isClosed = Boolean.TRUE.equals(closed);
		// Closed with a cover, but not shown on it: go to the cover.
		if (isClosed && hasCover && !onCover) return Follow.TO_COVER;
		// Open, but shown on the cover: go to the page.
		if (!isClosed && onCover) return Follow.TO_PAGE;
		return Follow.STAY;
	}

	/**
	 * The button id for a page request: {@code 100} plus the page for a real index,
	 * {@code 4} for a closed book, otherwise {@code -1}.
	 */
	public static int turnButton(int request, @Nullable Boolean closed) {
		// For example, request 3 gives 103. Every negative request gives 4 or -1.
		if (request >= 0) return 100 + request;
		return Boolean.TRUE.equals(closed) ? 4 : -1;
	}
}
