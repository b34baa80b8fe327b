package scribe.access;

/**
 * Gives the cover dye of the book in each shelf slot.
 */
public interface ShelfDyes {

	int scribe$slotDye(int slot);

}
