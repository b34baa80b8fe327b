package scribe.client.text;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Maps a book's lectern pages to shared pages: shared page k covers the contiguous lectern pages
 * `[starts[k], starts[k+1])`, the last one running to the end of the book.
 */
public final class SharedPages {

    private final int[] starts;
    private final int pages;

    private SharedPages(int[] starts, int pages) {
        this.starts = starts;
        this.pages = pages;
    }

    /** One lectern page per shared page. */
    public static SharedPages identity(int pages) {
        // A negative count gives an empty mapping.
        int[] starts = new int[Math.max(0, pages)];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = i;
        }
        return new SharedPages(starts, starts.length);
    }

    /**
     * `starts[k]` = the first lectern page of shared page k; `pages` = the lectern book length.
     * The starts must begin at 0, increase strictly and stay within the book; otherwise this
     * throws.
     */
    public static SharedPages of(int[] starts, int pages) {
        // Each shared page needs at least one lectern page, so there can be no more starts than
        // pages.
        if (starts.length == 0 || starts[0] != 0 || pages < starts.length) {
            throw new IllegalArgumentException(
                    "pages " + pages + " for lectern pages starting at " + Arrays.toString(starts));
        }
        for (int i = 1; i < starts.length; i++) {
            // Strictly increasing starts below pages give every shared page at least one lectern
            // page.
            if (starts[i] <= starts[i - 1] || starts[i] >= pages) {
                throw new IllegalArgumentException(
                        "lectern pages out of order: " + Arrays.toString(starts) + " in " + pages);
            }
        }
        // The array is cloned, so later changes to the caller's array do not affect this mapping.
        return new SharedPages(starts.clone(), pages);
    }

    /** The lectern book's page count. */
    public int pages() {
        return pages;
    }

    /** The number of shared pages. */
    public int sharedPages() {
        return starts.length;
    }

    /** The shared page a lectern page belongs to, clamped in-book. */
    public int sharedPageOf(int page) {
        if (starts.length == 0) {
            return 0;
        }
        // A miss gives -(insertion point) - 1, so -found - 2 is the last start at or below the
        // page. With starts [0, 3, 7] and page 5, found = -3 and the result is 1. Since starts[0]
        // is 0, the result is never negative.
        int found = Arrays.binarySearch(starts, Math.clamp(page, 0, pages - 1));
        return found >= 0 ? found : -found - 2;
    }

    /** The first lectern page of a shared page, clamped in-book. */
    public int firstPageOf(int shared) {
        if (starts.length == 0) {
            return 0;
        }
        return starts[Math.clamp(shared, 0, starts.length - 1)];
    }

    /** How many lectern pages the shared page covers. */
    public int pagesOf(int shared) {
        if (starts.length == 0) {
            return 0;
        }
        int index = Math.clamp(shared, 0, starts.length - 1);
        // The last shared page runs to the end of the book.
        int end = index + 1 < starts.length ? starts[index + 1] : pages;
        return end - starts[index];
    }

    /**
     * The shared page a turn from lectern page {@code from} to {@code to} asks for, or -1 when the
     * turn stays within the shared page {@code lecternPage} already shows.
     */
    public int request(int from, int to, int lecternPage) {
        if (starts.length == 0) {
            return -1;
        }
        int shared = sharedPageOf(to);
        // No request only when both pages share one shared page and that page is the one already
        // shown.
        return shared == sharedPageOf(from) && shared == lecternPage ? -1 : shared;
    }

    /**
     * The lectern page to show when shared page {@code lecternPage} is shown: {@code current} if
     * it is in book and belongs to that shared page, else the shared page's first lectern page.
     */
    public int follow(int current, int lecternPage) {
        if (starts.length == 0) {
            return 0;
        }
        int shared = Math.clamp(lecternPage, 0, starts.length - 1);
        // sharedPageOf clamps, so an out-of-book current would match the first or last shared page
        // without the range check.
        return sharedPageOf(current) == shared && current >= 0 && current < pages
                ? current : starts[shared];
    }

    /**
     * A lectern's turns in flight: the shared pages asked for, oldest first. An answer for an
     * asked page discards it and everything asked before it; an answer nobody asked for clears
     * the queue.
     */
    public static final class Turns {

        private final ArrayDeque<Integer> asked = new ArrayDeque<>();

        /**
         * The shared page a turn from {@code from} to {@code to} asks for, queued, or -1 when
         * none is needed.
         */
        public int turn(SharedPages pages, int from, int to, int lecternPage) {
            // Compare against the newest page asked for, if any, rather than the one shown.
            Integer last = asked.peekLast();
            // Turns made while an answer is pending do not ask again for a page already asked.
            int request = pages.request(from, to, last == null ? lecternPage : last);
            if (request >= 0) {
                asked.addLast(request);
            }
            return request;
        }

        /**
         * Handles an answer showing shared page {@code lecternPage}. While later turns are still
         * in flight the current lectern page stays.
         *
         * @return the lectern page to render
         */
        public int heard(SharedPages pages, int current, int lecternPage) {
            if (asked.contains(lecternPage)) {
                // Consume through the matching ask; anything queued behind it is still in flight.
                while (asked.pollFirst() != lecternPage) {
                    // drop the older asks
                }
                if (!asked.isEmpty()) {
                    return current;
                }
            } else {
                asked.clear();
            }
            return pages.follow(current, lecternPage);
        }

        public void clear() {
            asked.clear();
        }

        public int waiting() {
            return asked.size();
        }
    }
}
