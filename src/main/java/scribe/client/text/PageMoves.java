package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Moving a single page within a book, and where page indices end up after the move.
 */
public final class PageMoves {

    private PageMoves() {
    }

    /**
     * {@code pages} with the page at {@code from} moved to {@code to}. The moved page and the
     * pages now following the removal and the insertion lose their break marks. Returns
     * {@code pages} itself for out-of-range or equal indices.
     */
    public static List<String> move(List<String> pages, int from, int to) {
        // Callers can test identity to see whether anything moved.
        if (from == to || from < 0 || to < 0 || from >= pages.size() || to >= pages.size()) {
            return pages;
        }
        List<String> out = new ArrayList<>(pages);
        // After the removal, from indexes the page that followed the removed one.
        String moved = PageBreaks.text(out.remove(from));
        if (from < out.size()) {
            out.set(from, PageBreaks.text(out.get(from))); // the page after the removed one
        }
        // to indexes the list after the removal, so the page ends at to. Moving 1 to 3 in five
        // pages inserts at 3 of the remaining four.
        out.add(to, moved);
        if (to + 1 < out.size()) {
            out.set(to + 1, PageBreaks.text(out.get(to + 1))); // the page after the inserted one
        }
        return out;
    }

    /**
     * Where page {@code page} lands after moving the page at {@code from} to {@code to}.
     */
    public static int newIndex(int page, int from, int to) {
        if (page == from) {
            return to;
        }
        // Moving 1 to 3, pages 2 and 3 each shift down by one.
        if (from < to && page > from && page <= to) {
            return page - 1;
        }
        if (to < from && page >= to && page < from) {
            return page + 1;
        }
        return page;
    }
}
