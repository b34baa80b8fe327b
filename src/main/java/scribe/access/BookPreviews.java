package scribe.access;

import net.minecraft.world.item.ItemStack;

/**
 * Supplies preview copies of a book for display.
 */
public interface BookPreviews {

	/** A preview copy of the book showing {@code page}. */
	ItemStack scribe$preview(int page);

	/** The page being previewed; {@code -1} by default. */
	default int scribe$page() {
		// Implementations that track no previewed page inherit -1.
		return -1;
	}

	/** How many pages the preview covers; {@code 0} by default. */
	default int scribe$pageCount() {
		// Implementations that track no preview inherit zero pages.
		return 0;
	}
}
