package scribe.client.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

import scribe.client.memory.BookmarkStore;

/**
 * Shifts {@link BookmarkStore bookmarks} along with the text of a book as its pages are edited.
 *
 * <p>The pages are joined into one text, with a {@link #BREAK} standing for each hard page break.
 * The change between the old and the new text is found, and every bookmark follows the character
 * it was anchored to onto the page that character now belongs to.
 *
 * <p>Inside the changed block the characters are aligned with a Myers difference, bounded by
 * {@link #MAX_DIFFERENCES}; past that bound positions are scaled proportionally instead.
 */
public final class BookmarkShift {

    /// Position meaning the start of a page, separator included.
    public static final int PAGE_START = -1;

    /// Page value meaning the edit position is unknown; the change is then searched for from the
    /// end of the text first.
    public static final int ANYWHERE = Integer.MAX_VALUE;

    /// Stands for a hard page break in the joined book text.
    static final char BREAK = '\0';

    /// Above this many differences the changed block is not aligned character by character.
    private static final int MAX_DIFFERENCES = 500;

    /// A bookmark together with its offset in the joined book text.
    public record Anchored(BookmarkStore.Bookmark mark, int at) {
        public int page() { return mark.page(); }
    }

    /**
     * The whole book's visible text as one string. A page that follows a hard break is preceded
     * by a {@link #BREAK}, one that follows a soft newline break by a newline, and any other page
     * by nothing.
     */
    public static final class BookText {
        private final List<String> pages;
        private final String text;
        private final int[] starts;     ///< separator included
        private final int[] textStarts; ///< page's own first character
        private BookText(List<String> pages, String text, int[] starts, int[] textStarts) {
            this.pages = pages;
            this.text = text;
            this.starts = starts;
            this.textStarts = textStarts;
        }

        /**
         * Offsets are recorded before each append, so starts[k] <= textStarts[k] <= starts[k + 1].
         * A page with no separator has both values equal.
         */
        public static BookText of(List<String> pages) {
            int n = pages.size();
            int[] starts = new int[n], textStarts = new int[n];
            StringBuilder out = new StringBuilder();
            for (int k = 0; k < n; k++) {
                starts[k] = out.length();
                switch (PageBreaks.before(pages, k)) {
                    case HARD -> out.append(BREAK);
                    case SOFT_NEWLINE -> out.append('\n');
                    default -> {}
                }
                textStarts[k] = out.length();
                out.append(FormatCodes.strip(PageBreaks.text(pages.get(k))));
            }
            return new BookText(pages, out.toString(), starts, textStarts);
        }

        public String text() { return text; }
        public int length() { return text.length(); }

        /// Where the page's separator starts, or [#length] past the last page.
        public int start(int page) { return page >= starts.length ? text.length() : starts[page]; }

        /// Where the page's own text starts, after its separator, or [#length] past the last page.
        public int textStart(int page) { return page >= textStarts.length ? text.length() : textStarts[page]; }

        /// The page the character at `offset` belongs to. An offset sitting on a page's separator
        /// is the page that separator precedes.
        public int pageAt(int offset) {
            // With no pages, high is -1 and the loop is skipped, giving page 0. When several pages
            // share a start because they have no separator and no text, the last of them is
            // returned.
            int low = 0, high = starts.length - 1;
            while (low < high) {
                // Rounds the midpoint up, which is needed because the true branch sets low = mid.
                // Rounding down would loop forever once high = low + 1. The + binds before >>>.
                int mid = low + high + 1 >>> 1;
                if (starts[mid] <= offset) low = mid; else high = mid - 1;
            }
            return low;
        }

        /// The offset of position `pos` in the raw text of page `page`. [BookmarkShift#PAGE_START]
        /// gives the start of the page's separator, and a page out of range gives [#length].
        public int at(int page, int pos) {
            // A negative page also gives the length rather than throwing.
            if (page < 0 || page >= starts.length) return text.length();
            if (pos == PAGE_START) return starts[page];
            String raw = PageBreaks.text(pages.get(page));
            // pos counts raw characters, format codes included. The raw prefix is stripped the
            // same way as the page text in of, so its length is the visible offset. A pos past the
            // page's end lands after its last visible character.
            return textStarts[page] + FormatCodes.strip(raw.substring(0, Math.clamp(pos, 0, raw.length()))).length();
        }
    }

    /// Anchors every marker that points at a page of `pages` to the start of that page.
    public static List<Anchored> anchor(List<BookmarkStore.Bookmark> marks, List<String> pages) {
        // Skips building the text when there is nothing to anchor.
        if (marks.isEmpty()) return List.of();
        BookText text = BookText.of(pages);
        List<Anchored> out = new ArrayList<>();
        // Marks on pages outside the book are dropped, not clamped.
        for (BookmarkStore.Bookmark mark : marks)
            if (mark.page() >= 0 && mark.page() < pages.size())
                out.add(new Anchored(mark, text.start(mark.page())));
        return List.copyOf(out);
    }

    /// The offset in the book's text where page `page` starts, separator included.
    public static int pageStart(List<String> pages, int page) {
        return BookText.of(pages).start(page);
    }

    public static List<BookmarkStore.Bookmark> marks(List<Anchored> anchored) {
        return anchored.stream().map(Anchored::mark).toList();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Following an edit
    ///////////////////////////////////////////////////////////////////////////////////////////

    /// Where an edit began: the end of the common prefix of `before` and `after`, but no later
    /// than `caret` and no earlier than 0.
    public static int editAt(String before, String after, int caret) {
        int max = Math.min(before.length(), after.length()), i = 0;
        while (i < max && before.charAt(i) == after.charAt(i)) i++;
        return Math.max(0, Math.min(i, caret));
    }

    /// Shifts every marker on a book whose pages have just been rewritten from `before` to
    /// `after`.
    ///
    /// The change is searched for no earlier than the start of page `from`; pass [#ANYWHERE]
    /// when that is unknown.
    public static List<BookmarkStore.Bookmark> follow(List<BookmarkStore.Bookmark> marks, List<String> before,
                                                      List<String> after, int from) {
        // An empty new book drops every mark. With no marks, the given list is returned as it is.
        if (marks.isEmpty() || after.isEmpty()) return after.isEmpty() ? List.of() : marks;
        return marks(follow(anchor(marks, before), before, after, from, PAGE_START, Set.of()));
    }

    /// [#follow] for markers already [anchored][#anchor] to `before`. `page` and `pos` give where
    /// the edit began, or `page` is [#ANYWHERE]; markers on the pages in `removed` are dropped.
    public static List<Anchored> follow(List<Anchored> marks, List<String> before, List<String> after,
                                        int page, int pos, Set<Integer> removed) {
        if (marks.isEmpty() || after.isEmpty()) return List.of();
        BookText old = BookText.of(before);
        // Unchanged pages reuse the old text, so the change found is empty and every offset maps
        // to itself.
        BookText now = before.equals(after) ? old : BookText.of(after);

        int hint = page == ANYWHERE ? ANYWHERE : old.at(page, pos);
        Change change = Change.of(old.text(), now.text(), hint);
        List<Placed> placed = new ArrayList<>();
        for (Anchored mark : marks) {
            int was = mark.page();
            if (was < 0 || was >= before.size() || removed.contains(was)) continue;
            // Clamped to the last character so that an anchor at the very end still names a
            // character. An empty text gives 0.
            int at = Math.clamp(mark.at(), 0, Math.max(0, old.length() - 1));
            // Clamping again keeps pageAt on a real character of the new text.
            int moved = Math.clamp(change.map(at), 0, Math.max(0, now.length() - 1));
            int target = now.pageAt(moved);
            // A mark counts as starting its page when it lands on the page's separator or its
            // first character.
            placed.add(new Placed(mark.mark(), moved, target, moved <= now.textStart(target), change.kept(at)));
        }
        return settle(placed, after.size());
    }

    private record Placed(BookmarkStore.Bookmark mark, int at, int target, boolean startsPage, boolean kept) {
        Anchored on(int page) {
            // The bookmark is rebuilt only when its page changes, and it keeps its color and name.
            return new Anchored(page == mark.page() ? mark : new BookmarkStore.Bookmark(page, mark.color(), mark.name()), at);
        }
    }

    /// Places the markers onto pages, at most one per page.
    ///
    /// Markers at the start of their target page claim it first. The rest take their target page
    /// if it is still free, or else the next page if that is free, and are dropped otherwise.
    private static List<Anchored> settle(List<Placed> placed, int pageCount) {
        Map<Integer, Anchored> taken = new HashMap<>();
        List<Placed> owners = new ArrayList<>(), others = new ArrayList<>();
        for (Placed p : placed) (p.startsPage() ? owners : others).add(p);

        // Per page: a kept marker first, then the one closest to its old page, then the earliest.
        owners.sort(Comparator.<Placed>comparingInt(Placed::target).thenComparing(p -> !p.kept())
                .thenComparingInt(p -> Math.abs(p.mark().page() - p.target())).thenComparingInt(Placed::at));
        // putIfAbsent lets the first owner in sort order keep each page.
        for (Placed p : owners) taken.putIfAbsent(p.target(), p.on(p.target()));

        // The other marks go in text order. Of two marks aiming at one page, the earlier one wins
        // and the later one is pushed.
        others.sort(Comparator.<Placed>comparingInt(Placed::at).thenComparingInt(p -> p.mark().page()));
        List<Placed> pushed = new ArrayList<>();
        for (Placed p : others) {
            if (taken.containsKey(p.target())) { pushed.add(p); continue; }
            taken.put(p.target(), p.on(p.target()));
        }
        // Pushed marks are placed only after every other mark has taken its target, so a push
        // never displaces one. A push moves a mark one page at most and never past the last page.
        for (Placed p : pushed) {
            int next = p.target() + 1;
            if (next < pageCount && !taken.containsKey(next)) taken.put(next, p.on(next));
        }

        // taken is a hash map; sorting restores page order.
        List<Anchored> out = new ArrayList<>(taken.values());
        out.sort(Comparator.comparingInt(Anchored::page));
        return List.copyOf(out);
    }

    /// Discards marks that point at pages the book no longer has.
    public static List<BookmarkStore.Bookmark> within(List<BookmarkStore.Bookmark> marks, int pageCount) {
        return marks.stream().filter(b -> b.page() >= 0 && b.page() < pageCount).toList();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // The change between two book texts
    ///////////////////////////////////////////////////////////////////////////////////////////

    /// A replacement of a substring: where the unchanged head ends and where the unchanged tail
    /// starts, plus which of the old characters the new ones keep.
    ///
    /// `match[i]` is the offset in the new middle of old middle character `i`, or -1 when it was
    /// removed; `match` is null when the middles differ too much to be aligned.
    static final class Change {
        private final int prefix, oldEnd, delta;     ///< shared head; old tail start; length delta
        private final int oldLength;
        private final String newMiddle;
        private final int @Nullable [] match;        ///< old offset -> new offset, or null

        private Change(int prefix, int oldEnd, int delta, int oldLength, String newMiddle, int @Nullable [] match) {
            this.prefix = prefix;
            this.oldEnd = oldEnd;
            this.delta = delta;
            this.oldLength = oldLength;
            this.newMiddle = newMiddle;
            this.match = match;
        }

        /// Finds the change from `before` to `after`. With a `hint`, the common prefix is searched
        /// no further than it and the common suffix after that; with [BookmarkShift#ANYWHERE] the
        /// common suffix is searched first.
        static Change of(String before, String after, int hint) {
            int max = Math.min(before.length(), after.length());
            int suffix, prefix;
            // Whichever end is searched first claims repeated characters. For old "aa" and new
            // "aaa", hint 2 gives prefix 2 and the insertion sits at offset 2. ANYWHERE lets the
            // suffix take both characters, so the insertion sits at offset 0. A mark at old offset
            // 1 then maps to 1 or 2 respectively.
            if (hint == ANYWHERE) {
                suffix = commonSuffix(before, after, max);
                prefix = commonPrefix(before, after, max - suffix);
            } else {
                prefix = commonPrefix(before, after, Math.clamp(hint, 0, max));
                // The second search is limited to what the first left, so head and tail never
                // overlap.
                suffix = commonSuffix(before, after, max - prefix);
            }
            String oldMiddle = before.substring(prefix, before.length() - suffix);
            String newMiddle = after.substring(prefix, after.length() - suffix);

            // A pure insertion or removal has nothing to align.
            int[] match;
            // With an empty old middle, match is empty. With an empty new middle, every old
            // character is marked removed.
            if (oldMiddle.isEmpty() || newMiddle.isEmpty()) {
                match = new int[oldMiddle.length()];
                java.util.Arrays.fill(match, -1);
            } else match = match(oldMiddle, newMiddle, MAX_DIFFERENCES);
            return new Change(prefix, before.length() - suffix, after.length() - before.length(),
                    oldMiddle.length(), newMiddle, match);
        }

        /// Whether the old character at `at` survives in the new text. Outside the changed block
        /// it always does.
        boolean kept(int at) {
            if (at < prefix || at >= oldEnd) return true;
            return match != null && match[at - prefix] >= 0;
        }

        int map(int at) {
            if (at < prefix) return at;
            if (at >= oldEnd) return at + delta;
            int i = at - prefix;
            if (newMiddle.isEmpty()) return prefix;
            // i = 5 in an old middle of 10 with a new middle of 4 lands at prefix + 2. The long
            // product keeps i * length from overflowing. oldLength is above 0 here because at lies
            // inside the old middle.
            if (match == null) return prefix + (int) ((long) i * newMiddle.length() / oldLength);
            if (match[i] >= 0) return prefix + match[i];
            // A removed character: find the new positions of the nearest kept characters on
            // either side of it.
            int from = -1;
            // from stays -1 when nothing before is kept, so the search below starts at the new
            // middle's first character.
            for (int j = i - 1; j >= 0; j--) if (match[j] >= 0) { from = match[j]; break; }
            // With nothing kept after, to is the new middle's end, which is where the unchanged
            // tail starts.
            int to = newMiddle.length();
            for (int j = i + 1; j < match.length; j++) if (match[j] >= 0) { to = match[j]; break; }
            // Land on the first page break between them, or else on the next kept character.
            for (int j = from + 1; j < to; j++) if (newMiddle.charAt(j) == BREAK) return prefix + j;
            return prefix + to;
        }
    }

    /**
     * limit must not exceed either string's length.
     */
    static int commonPrefix(String a, String b, int limit) {
        int i = 0;
        while (i < limit && a.charAt(i) == b.charAt(i)) i++;
        return i;
    }

    /**
     * limit must not exceed either string's length.
     */
    static int commonSuffix(String a, String b, int limit) {
        int i = 0;
        while (i < limit && a.charAt(a.length() - 1 - i) == b.charAt(b.length() - 1 - i)) i++;
        return i;
    }

    /**
     * A longest-common-subsequence match, returning for each character of `a` the character of
     * `b` that survived, or -1 - or null when the edit distance passes `maxDifferences`.
     *
     * @return per character of `a`, the index in `b`, or null
     */
    public static int @Nullable [] match(String a, String b, int maxDifferences) {
        int n = a.length(), m = b.length();
        // n + m differences always suffice, so null is only possible when n + m exceeds
        // maxDifferences.
        int limit = Math.min(n + m, maxDifferences);
        // v[offset + k] holds the furthest x reached on diagonal k = x - y. The offset and the
        // spare slots let k - 1 and k + 1 be read at k = -limit and k = limit.
        int offset = limit + 1;
        int[] v = new int[2 * limit + 3];
        int[][] trace = new int[limit + 1][];
        for (int d = 0; d <= limit; d++) {
            for (int k = -d; k <= d; k += 2) {
                // Steps down from diagonal k + 1 (a character of b inserted) or right from k - 1
                // (a character of a removed), whichever reached further. At the edges only one of
                // the two is possible.
                int x = (k == -d || (k != d && v[offset + k - 1] < v[offset + k + 1])) ? v[offset + k + 1] : v[offset + k - 1] + 1;
                int y = x - k;
                while (x < n && y < m && a.charAt(x) == b.charAt(y)) { x++; y++; }
                v[offset + k] = x;
                if (x >= n && y >= m) {
                    trace[d] = java.util.Arrays.copyOfRange(v, offset - d, offset + d + 1);
                    return backtrack(trace, d, n, m);
                }
            }
            // trace[d] keeps diagonals -d..d, with diagonal k at index k + d; backtrack relies on
            // that layout.
            trace[d] = java.util.Arrays.copyOfRange(v, offset - d, offset + d + 1);
        }
        return null;
    }

    /**
     * Walks the trace back from the end, recording every diagonal run as matched characters.
     */
    private static int[] backtrack(int[][] trace, int steps, int n, int m) {
        int[] match = new int[n];
        java.util.Arrays.fill(match, -1);
        int x = n, y = m;
        for (int d = steps; d > 0; d--) {
            int[] previous = trace[d - 1];
            int k = x - y;
            // Repeats the forward choice, reading trace[d - 1], whose diagonal k sits at index k +
            // d - 1.
            boolean down = (k == -d) || (k != d && previous[k - 1 + d - 1] < previous[k + 1 + d - 1]);
            int previousK = down ? k + 1 : k - 1;
            int previousX = previous[previousK + d - 1];
            // After a down step the run starts at the previous x; after a right step it starts one
            // further.
            int startX = down ? previousX : previousX + 1;
            // the diagonal run after this step's edit is matched
            while (x > startX) { x--; y--; match[x] = y; }
            x = previousX;
            y = previousX - previousK;
        }
        // The run from the origin, before the first edit.
        while (x > 0 && y > 0) { x--; y--; match[x] = y; }
        return match;
    }
}
