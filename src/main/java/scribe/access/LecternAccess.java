package scribe.access;

import org.jspecify.annotations.Nullable;

import scribe.LibrarianLecterns;

/**
 * Extra state Scribe keeps on a lectern block entity.
 */
public interface LecternAccess {

	/** Called after the lectern's book was edited. */
	void scribe$bookEdited();

	/** The dye of the lectern book's cover. */
	int scribe$coverDye();

	/** Whether this lectern is closed (on cover) rather than open to a page. */
	boolean scribe$isClosed();

	/**
	 * Sets whether the lectern shows its cover instead of an open page.
	 */
	void scribe$setClosed(boolean closed);

	/** The librarian hold on this lectern, or {@code null} if there is none. */
	LibrarianLecterns.@Nullable Hold scribe$librarian();

	/**
	 * Replaces the librarian hold; null removes it.
	 */
	void scribe$setLibrarian(LibrarianLecterns.@Nullable Hold hold);

}
