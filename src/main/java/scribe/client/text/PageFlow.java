package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Lays text onto a book's pages in book order, splitting where a page is full and inserting the
 * empty pages it needs.
 */
public final class PageFlow {

    private PageFlow() {
    }

    /**
     * The result of a placement: the book's pages and the page and position the caret lands on.
     */
    public record Result(List<String> pages, int caretPage, int caretPos) {
    }

    /**
     * Lays {@code text} onto the pages starting at {@code index}. Each page keeps what
     * {@code fitter} fits on it; the rest carries, with the formatting active at the split, to the
     * next page. With {@code flow} the carried tail runs into the next page's existing text;
     * otherwise, or when there is no next page, an empty page is inserted for it. The caret, an
     * index into {@code text}, is followed through the splits. Returns {@code null} when the text
     * does not fit in {@code maxPages} pages.
     */
    public static @Nullable Result place(List<String> pages, int index, String text, int caret,
            PageFitter fitter, boolean flow, int maxPages) {
        // Works on a copy, so the caller's list is never changed, and pads it so the page at index
        // exists.
        List<String> work = new ArrayList<>(pages);
        while (work.size() <= index) {
            work.add("");
        }
        String carry = text;
        int c = caret;
        int caretPage = -1;
        int caretPos = -1;
        // Each pass fills one page, so the text gets at most maxPages - index pages; leaving the
        // loop means it did not fit.
        for (int i = index; i < maxPages; i++) {
            if (i >= work.size()) {
                work.add("");
            }
            int n = fitter.pageLength(carry);
            work.set(i, carry.substring(0, n));
            // A line break at the split is a boundary, not text: the carried tail drops it, and a
            // caret behind it moves back by one.
            int lineBreak = PageFitter.boundaryBreak(carry, n);
            String tail = lineBreak >= 0
                    ? carry.substring(n, lineBreak) + carry.substring(lineBreak + 1)
                    : carry.substring(n);
            if (caretPage < 0) {
                // A caret exactly at the split stays at the end of this page rather than the start
                // of the next.
                if (c <= n) {
                    caretPage = i;
                    caretPos = c;
                } else {
                    // Rebases the caret into the tail. With n = 10, a line break at 12 and c = 15,
                    // the tail drops the break, so c becomes 15 - 10 - 1 = 4.
                    c -= n + (lineBreak >= 0 && c > lineBreak ? 1 : 0);
                }
            }
            // A still-pending caret must get recorded even when the tail drains, so finish only
            // once it resolves.
            boolean caretPending = caretPage < 0;
            if (tail.isEmpty() && !caretPending) {
                // Drop empty pages past the limit; if that is not enough, the text did not fit.
                while (work.size() > maxPages && work.getLast().isEmpty()) {
                    work.removeLast();
                }
                if (work.size() > maxPages) {
                    return null;
                }
                return new Result(work, caretPage < 0 ? index : caretPage,
                        caretPage < 0 ? 0 : caretPos);
            }
            // The formatting active at the split leads the carried tail; a still-pending caret
            // moves past those codes.
            String codes = FormatCodes.stateAt(carry, n).codes();
            if (caretPending) {
                // The codes are put in front of the tail, so a caret index into the tail moves
                // right by their length.
                c += codes.length();
            }
            boolean hasNext = i + 1 < work.size();
            // A next page that already has text takes the tail in front of that text, and the
            // whole joined string is fitted on the next pass.
            if (flow && hasNext && !work.get(i + 1).isEmpty()) {
                // The tail runs into the next page's text. The carry's formatting is reset first so
                // a color in the tail does not bleed into that text, and a space separates the two
                // when neither side has whitespace at the seam.
                String next = work.get(i + 1);
                String reset = FormatCodes.transition(FormatCodes.stateAt(carry, carry.length()),
                        FormatCodes.State.EMPTY);
                carry = codes + tail + reset + separator(tail, next) + next;
            } else if (flow && hasNext) {
                carry = codes + tail;
            } else {
                // Without flow, or past the last page, a new empty page takes the tail, pushing
                // the later pages back.
                work.add(i + 1, "");
                carry = codes + tail;
            }
        }
        return null;
    }

    /**
     * Like {@link #place}, but keeps page break marks: each page's text is stored behind the mark
     * of the break before it, and a split is marked as a soft newline when it falls on a line
     * break, as a soft break otherwise. With {@code flow}, the carry is joined with following
     * pages across soft breaks where some of them fits, and text that partly fits onto the
     * previous page across a soft break is pulled back onto it. Returns {@code null} when the
     * result needs more than {@code maxPages} pages.
     */
    public static @Nullable Result reflow(List<String> pages, int index, String text, int caret,
            PageFitter fitter, boolean flow, int maxPages) {
        List<String> work = new ArrayList<>(pages);
        while (work.size() <= index) {
            work.add("");
        }
        // The page keeps the break mark it already had; only its text is replaced.
        String mark = PageBreaks.markOf(work.get(index)).mark();
        String carry = text;
        int i = index;
        int c = caret;
        int caretPage = -1;
        int caretPos = -1;
        // A blank carry absorbs the following page when a soft break joins them, rather than
        // leaving an empty page in front of it.
        if (flow && PageBreaks.blank(carry) && !FormatCodes.endsWithLoneSection(carry)
                && i + 1 < work.size()) {
            PageBreaks.Kind next = PageBreaks.between(carry, work.get(i + 1));
            if (next.soft()) {
                carry = join(carry, next, PageBreaks.text(work.get(i + 1)));
                work.remove(i + 1);
                // The caret may not run past the joined carry; a caret of -1 stays -1.
                c = Math.min(c, carry.length());
            }
        }
        // Pull back: when the previous page continues into this one across a soft break and some
        // of the carry would fit on it, the carry is joined onto that page and the walk starts
        // there.
        if (flow && index > 0) {
            String previous = PageBreaks.text(work.get(index - 1));
            PageBreaks.Kind back = PageBreaks.between(previous, mark + carry);
            if (back.soft() && !FormatCodes.endsWithLoneSection(previous)) {
                String joined = join(previous, back, carry);
                // Pulls back only if the joined text puts more on the previous page than it
                // already held.
                if (fitter.pageLength(joined) != previous.length()) {
                    int lead = FormatCodes.runEnd(carry, 0);
                    // body is where the carry's text after its leading codes starts in joined.
                    // With joined 50 long, carry 20 and lead 4, body = 50 - 16 = 34, and a caret
                    // at 10 moves to 34 + 6 = 40.
                    int body = joined.length() - (carry.length() - lead);
                    work.remove(index);
                    i = --index;
                    mark = PageBreaks.markOf(work.get(i)).mark();
                    // -1 means no caret and stays so; a caret inside the carry's leading codes
                    // goes to body.
                    c = c < 0 ? -1 : body + Math.max(0, c - lead);
                    carry = joined;
                }
            }
        }
        while (i < maxPages) {
            int n = fitter.pageLength(carry);
            if (n >= carry.length()) {
                // The carry fits whole: join a following page across a soft break when some of it
                // fits too, else commit the carry behind the page's mark.
                if (flow && i + 1 < work.size() && !FormatCodes.endsWithLoneSection(carry)) {
                    PageBreaks.Kind kind = PageBreaks.between(carry, work.get(i + 1));
                    if (kind.soft()) {
                        String joined = join(carry, kind, PageBreaks.text(work.get(i + 1)));
                        // Joins only if more of the following page fits; otherwise that page keeps
                        // its own break.
                        if (fitter.pageLength(joined) != carry.length()) {
                            work.remove(i + 1);
                            carry = joined;
                            // The loop measures the longer carry again on the same page, so i does
                            // not advance.
                            continue;
                        }
                    }
                }
                work.set(i, mark + carry);
                if (caretPage < 0 && c >= 0) {
                    caretPage = i;
                    caretPos = c;
                }
                // Drop empty pages past the limit; if that is not enough, the text did not fit.
                while (work.size() > maxPages && PageBreaks.text(work.getLast()).isEmpty()) {
                    work.removeLast();
                }
                if (work.size() > maxPages) {
                    return null;
                }
                // Without a caret, the result points at the start of the first placed page.
                return new Result(work, caretPage < 0 ? index : caretPage, caretPage < 0 ? 0 : caretPos);
            }
            int lineBreak = PageFitter.boundaryBreak(carry, n);
            // A split on a line break is marked as a soft newline so the break can be restored,
            // otherwise as a plain soft break.
            PageBreaks.Kind made = lineBreak >= 0 ? PageBreaks.Kind.SOFT_NEWLINE : PageBreaks.Kind.SOFT;
            String head = carry.substring(0, n);
            String rest = lineBreak >= 0
                    ? carry.substring(n, lineBreak) + carry.substring(lineBreak + 1)
                    : carry.substring(n);
            work.set(i, mark + head);
            if (caretPage < 0 && c >= 0) {
                if (c <= n) {
                    caretPage = i;
                    caretPos = c;
                } else {
                    c -= n + (lineBreak >= 0 && c > lineBreak ? 1 : 0);
                }
            }
            // The carried text opens with the formatting active at the split, and after a soft
            // break also with the paragraph's alignment.
            String carried = (made == PageBreaks.Kind.SOFT ? Alignment.carried(carry, n) : "")
                    + FormatCodes.stateAt(carry, n).codes();
            String moved = FormatCodes.normalizeLead(carried + rest);
            if (caretPage < 0 && c >= 0) {
                // A caret in the rest's text shifts by the codes put in front of it; one within the
                // rest's leading codes goes to the end of the new leading codes.
                int run = FormatCodes.runEnd(rest, 0);
                // With rest = "§lab", run = 2 and moved = "§r§lab", a caret at 3 becomes 3 + 6 - 4
                // = 5; a caret at 1 goes to the end of moved's leading run.
                c = c > run ? c + moved.length() - rest.length() : FormatCodes.runEnd(moved, 0);
            }
            int next = i + 1;
            // No next page counts as a hard break, so the carry is never joined past the end of
            // the book.
            PageBreaks.Kind old = next < work.size() ? PageBreaks.between(head, work.get(next)) : PageBreaks.Kind.HARD;
            if (flow && old.soft()) {
                // The next page continued this one: it joins the carry.
                carry = join(moved, old, PageBreaks.text(work.get(next)));
            } else if (flow && next == work.size() - 1 && PageBreaks.blank(work.get(next))) {
                // A blank last page takes the carry.
                carry = moved;
            } else {
                work.add(next, "");
                carry = moved;
            }
            // The page the carry goes onto is stored behind the break just made.
            mark = made.mark();
            i = next;
        }
        return null;
    }

    /**
     * {@code head} followed by {@code next} across one {@code kind} break. Drops a trailing lone
     * section sign from the head, puts the kind's joiner between the two, keeps the marker codes
     * that lead {@code next} (alignment marks only across a soft newline, break marks never) and
     * switches formatting from the head's end state to the state {@code next} opens with.
     */
    public static String join(String head, PageBreaks.Kind kind, String next) {
        // A lone section sign at the end of the head would otherwise pair with the joiner's first
        // character.
        String first = FormatCodes.endsWithLoneSection(head) ? head.substring(0, head.length() - 1) : head;
        int lead = FormatCodes.runEnd(next, 0);
        StringBuilder marks = new StringBuilder();
        // Leading codes are read as section-sign pairs, so the code character sits at each odd
        // offset.
        for (int i = 0; i + 1 < lead; i += 2) {
            char code = next.charAt(i + 1);
            // Across a plain soft break both sides are one paragraph, so the next text's alignment
            // marks are dropped.
            boolean sameParagraph = kind != PageBreaks.Kind.SOFT_NEWLINE && Alignment.isMark(code);
            if (FormatCodes.isMarker(code) && !sameParagraph && !PageBreaks.isMark(code)) {
                marks.append('§').append(code);
            }
        }
        // Switch from the head's formatting to the next text's, so the head's runs do not bleed
        // into it.
        FormatCodes.State from = FormatCodes.stateAt(first, first.length());
        FormatCodes.State to = FormatCodes.apply(FormatCodes.State.EMPTY, next.substring(0, lead));
        return first + kind.joiner() + marks + FormatCodes.transition(from, to) + next.substring(lead);
    }

    /**
     * The space that joins the carried {@code tail} to the next page's {@code next} text: one
     * space when both have visible text, none where either side is empty or the seam already has
     * whitespace.
     */
    static String separator(String tail, String next) {
        // Formatting codes are stripped so only visible characters decide the space. "end" and
        // "Start" get one; "end " and "Start" get none.
        String moved = FormatCodes.strip(tail);
        String visible = FormatCodes.strip(next);
        if (moved.isEmpty() || visible.isEmpty()) {
            return "";
        }
        char last = moved.charAt(moved.length() - 1);
        char first = visible.charAt(0);
        return Character.isWhitespace(last) || Character.isWhitespace(first) ? "" : " ";
    }

}
