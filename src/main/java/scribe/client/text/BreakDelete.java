package scribe.client.text;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import scribe.client.widget.PageTextField;

/**
 * Deleting or backspacing across the break between two pages: removing a blank page, dropping a
 * soft break, or joining the two pages and reflowing the result.
 */
public final class BreakDelete {

    private BreakDelete() {}

    /// What a deletion at a page break did.
    public enum Kind {
        /// Nothing to remove.
        NOTHING,
        /// Nothing removed; the caret moves to the neighbouring page.
        MOVE,
        /// The pages were changed.
        EDIT,
        /// The reflowed text did not fit.
        FULL
    }

    /// The result of a deletion. For [EDIT][Kind#EDIT], `pages` are the new pages, the caret goes
    /// to `caretPos` on `caretPage`, `removed` is the page that was removed or -1, and
    /// `editPage` and `editPos` tell where the text was changed.
    public record Outcome(Kind kind, List<String> pages, int caretPage, int caretPos, int removed, int editPage, int editPos) {
        static Outcome nothing() { return new Outcome(Kind.NOTHING, List.of(), -1, -1, -1, -1, -1); }
        static Outcome full() { return new Outcome(Kind.FULL, List.of(), -1, -1, -1, -1, -1); }
        static Outcome move(int page, int pos) { return new Outcome(Kind.MOVE, List.of(), page, pos, -1, -1, -1); }
        static Outcome edit(List<String> pages, int caretPage, int caretPos, int removed, int editPage, int editPos) {
            return new Outcome(Kind.EDIT, List.copyOf(pages), caretPage, caretPos, removed, editPage, editPos);
        }
    }

    /// Two pages joined into one text: `headEnd` is where the first page's text ends and
    /// `nextStart` where the second page's visible text begins.
    public record Joined(String text, int headEnd, int nextStart) {}

    /**
     * Deletes the page break after page `index`, the caret being at `caret` on that page.
     *
     * @param fitter measures whether text fits on a page
     */
    public static Outcome delete(List<String> pages, int index, int caret, PageFitter fitter, boolean flow, int maxPages) {
        // Needs a following page; the break after the last page cannot be deleted.
        if (index < 0 || index + 1 >= pages.size()) return Outcome.nothing();
        String text = PageBreaks.text(pages.get(index)), next = PageBreaks.text(pages.get(index + 1));

        // A blank page on either side is removed, unless only blank pages follow.
        if (PageBreaks.blank(text)) {
            // A blank page is kept when every page after it is blank too, so deleting at the end
            // of the book does nothing.
            if (blankFrom(pages, index + 1)) return Outcome.nothing();
            List<String> joined = without(pages, index);
            // The caret moves onto the page that took this one's place, at the rest position from
            // its start.
            return Outcome.edit(joined, index, PageTextField.restPosition(PageBreaks.text(joined.get(index)), 0), index, index, -1);
        }
        if (PageBreaks.blank(next)) {
            // Same rule as above: if the next page and everything after it are blank, nothing is
            // removed.
            if (blankFrom(pages, index + 1)) return Outcome.nothing();
            // The caret stays where it was, since page index is untouched.
            return Outcome.edit(without(pages, index + 1), index, caret, index + 1, index + 1, -1);
        }
        // A contents page never joins; the caret moves on instead.
        if (Chapters.isContentsPage(text) || Chapters.isContentsPage(next)) return Outcome.move(index + 1, 0);

        PageBreaks.Kind kind = PageBreaks.before(pages, index + 1);
        int head = headLength(text);
        int c = Math.min(caret, head); // the caret stays before a trailing lone section sign

        // Without flow, a soft break is removed by editing the next page alone.
        if (kind.soft() && !flow) {
            List<String> joined = new ArrayList<>(pages);
            if (kind == PageBreaks.Kind.SOFT_NEWLINE) {
                // Rewriting the next page as one following a plain soft break drops the newline
                // its break stood for.
                joined.set(index + 1, oneParagraph(next));
                return Outcome.edit(joined, index, c, -1, index + 1, -1);
            }
            // Otherwise the first visible character of the next page is deleted.
            int first = FormatCodes.runEnd(next, 0);
            joined.set(index + 1, PageBreaks.page(kind, FormatCodes.replace(next, first, first + step(next, first), "").text()));
            return Outcome.edit(joined, index, c, -1, index + 1, first);
        }

        // Otherwise the two pages are joined and the result is reflowed.
        List<String> work = without(pages, index + 1, false);
        Joined joined;
        int editPage = index + 1, editPos = -1;
        if (kind.soft()) {
            // A soft newline break loses its newline, any other soft break the next page's first
            // visible character.
            String both = PageFlow.join(text, kind, next);
            // For a soft newline, the newline sits right after the head. Otherwise the next page's
            // first visible character is counted back from the end: if next has 6 characters with
            // a 2-character leading code run, it sits at both.length() - 4. This holds only while
            // join leaves next unchanged at the end.
            int from = kind == PageBreaks.Kind.SOFT_NEWLINE ? head
                    : both.length() - (next.length() - FormatCodes.runEnd(next, 0));
            int to = from + (kind == PageBreaks.Kind.SOFT_NEWLINE ? 1 : step(both, from));
            // headEnd and nextStart are not used in this branch and are left at -1.
            joined = new Joined(FormatCodes.replace(both, from, to, "").text(), -1, -1);
            // The edit position is in the next page's own raw text.
            if (kind != PageBreaks.Kind.SOFT_NEWLINE) editPos = FormatCodes.runEnd(next, 0);
        } else {
            joined = join(text, next, fitter);
        }

        PageFlow.Result result = PageFlow.reflow(work, index, joined.text(), c, fitter, flow, maxPages);
        // A null reflow is reported as FULL.
        return result == null ? Outcome.full()
                : Outcome.edit(result.pages(), result.caretPage(), result.caretPos(), -1, editPage, editPos);
    }

    /**
     * Deletes the page break before page `index`, the caret being at `caret` on that page.
     */
    public static Outcome backspace(List<String> pages, int index, int caret, PageFitter fitter, boolean flow, int maxPages) {
        // Page 0 has no break before it.
        if (index <= 0 || index >= pages.size()) return Outcome.nothing();
        String previous = PageBreaks.text(pages.get(index - 1)), text = PageBreaks.text(pages.get(index));

        // Unlike delete, a blank page is removed here even when only blank pages follow.
        if (PageBreaks.blank(text))
            return Outcome.edit(without(pages, index), index - 1, -1, index, index, -1);
        if (PageBreaks.blank(previous))
            return Outcome.edit(without(pages, index - 1), index - 1, caret, index - 1, index - 1, -1);
        if (Chapters.isContentsPage(previous) || Chapters.isContentsPage(text)) return Outcome.move(index - 1, -1);

        PageBreaks.Kind kind = PageBreaks.before(pages, index);
        int head = headLength(previous);

        // Without flow, a soft break is removed by editing one page alone.
        if (kind.soft() && !flow) {
            List<String> joined = new ArrayList<>(pages);
            if (kind == PageBreaks.Kind.SOFT_NEWLINE) {
                String erased = oneParagraph(text);
                joined.set(index, erased);
                // Keep the caret on the same text after the leading marks are dropped.
                String now = PageBreaks.text(erased);
                // The caret moves back by the number of characters dropped from the front and is
                // then put at a rest position. This assumes every dropped character came before
                // the caret.
                int c = PageTextField.restPosition(now, Math.max(0, caret - (text.length() - now.length())));
                return Outcome.edit(joined, index, c, -1, index, -1);
            }
            int last = FormatCodes.runStart(previous, head); // end of the previous page's visible text
            // Takes both halves of a code pair or a surrogate pair.
            int from = last - stepBack(previous, last);
            // The previous page keeps its own break mark.
            joined.set(index - 1, PageBreaks.page(PageBreaks.markOf(pages.get(index - 1)),
                    FormatCodes.replace(previous, from, last, "").text()));
            return Outcome.edit(joined, index, caret, -1, index - 1, from);
        }

        List<String> work = without(pages, index, false);
        String joined;
        int c, editPage, editPos = -1;
        if (kind.soft()) {
            String both = PageFlow.join(previous, kind, text);
            // Offsets taken on previous also hold in both, because previous is its head.
            int from, to;
            if (kind == PageBreaks.Kind.SOFT_NEWLINE) {
                from = head;
                to = head + 1;
                editPage = index;
            } else {
                to = FormatCodes.runStart(previous, head);
                from = to - stepBack(previous, to);
                editPage = index - 1;
                editPos = from;
            }
            FormatCodes.Edit edit = FormatCodes.replace(both, from, to, "");
            joined = edit.text();
            // The caret goes where the deleted text was.
            c = edit.selectionStart();
        } else {
            Joined both = join(previous, text, fitter);
            joined = both.text();
            // The caret goes to the start of the second page's visible text.
            c = both.nextStart();
            editPage = index;
        }

        PageFlow.Result result = PageFlow.reflow(work, index - 1, joined, c, fitter, flow, maxPages);
        return result == null ? Outcome.full()
                : Outcome.edit(result.pages(), result.caretPage(), result.caretPos(), -1, editPage, editPos);
    }

    /**
     * Joins two pages' raw text into one, resetting the formatting at the seam.
     *
     * <p>Nothing separates the two when the first already ends or the second already starts with
     * a newline; a newline does when the second starts a chapter or when a space and a word still
     * fit after the first, and otherwise the separator {@link PageFlow} picks.
     */
    public static Joined join(String first, String second, PageFitter fitter) {
        // A trailing lone section sign is dropped.
        String head = FormatCodes.endsWithLoneSection(first) ? first.substring(0, first.length() - 1) : first;
        // Reset the formatting the head ends in.
        String reset = FormatCodes.transition(
                FormatCodes.stateAt(head, head.length()), FormatCodes.State.EMPTY);
        String visibleHead = FormatCodes.strip(head), visibleNext = FormatCodes.strip(second);
        int lead = FormatCodes.runEnd(second, 0);
        String next = second;

        // The order matters: an existing newline on either side wins over the chapter and fit
        // checks. Where the second page is glued on directly, its leading alignment marks are
        // dropped.
        String separator;
        if (visibleHead.endsWith("\n"))              { separator = ""; }
        else if (visibleNext.startsWith("\n"))       { separator = ""; next = Alignment.dropMarks(second, 0, lead); }
        else if (Chapters.startsWithChapter(second)) { separator = "\n"; }
        else if (!fitter.fits(head + " W"))          { separator = PageFlow.separator(head, second); next = Alignment.dropMarks(second, 0, lead); }
        else                                         { separator = "\n"; }

        String joined = head + reset + separator + next;
        // Offset of the second page's first visible character. For a next of 6 characters whose
        // leading codes take 2, it is joined.length() - 4.
        int nextStart = joined.length() - (next.length() - FormatCodes.runEnd(next, 0));
        // headEnd excludes the reset codes, which sit between it and the separator.
        return new Joined(joined, head.length(), nextStart);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // The primitives both ends reduce to
    ///////////////////////////////////////////////////////////////////////////////////////////

    private static int headLength(String text) {
        // A trailing lone section sign is not counted as text.
        return FormatCodes.endsWithLoneSection(text) ? text.length() - 1 : text.length();
    }

    /**
     * The page as one that follows a plain soft break, with the alignment marks in its leading
     * format codes dropped.
     */
    private static String oneParagraph(String text) {
        return PageBreaks.page(PageBreaks.Kind.SOFT, Alignment.dropMarks(text, 0, FormatCodes.runEnd(text, 0)));
    }

    private static List<String> without(List<String> pages, int index) {
        return without(pages, index, true);
    }

    /**
     * A copy of `pages` without page `removed`, never left empty. With `seal`, the break before
     * the page now at `removed` is made hard.
     */
    private static List<String> without(List<String> pages, int removed, boolean seal) {
        List<String> joined = new ArrayList<>(pages);
        joined.remove(removed);
        // The book always keeps at least one page.
        if (joined.isEmpty()) joined.add("");
        return seal ? PageBreaks.hardBefore(joined, removed) : joined;
    }

    private static boolean blankFrom(List<String> pages, int from) {
        return IntStream.range(from, pages.size())
                .allMatch(k -> PageBreaks.blank(PageBreaks.text(pages.get(k))));
    }

    private static int step(String raw, int p) {
        if (p + 1 < raw.length() && (FormatCodes.startsPair(raw, p)
                || Character.isHighSurrogate(raw.charAt(p)) && Character.isLowSurrogate(raw.charAt(p + 1)))) {
            // Two characters for a code pair or a surrogate pair, so neither is split. A last lone
            // character stays at 1.
            return 2;
        }
        return 1;
    }

    private static int stepBack(String raw, int p) {
        if (p >= 2 && (FormatCodes.startsPair(raw, p - 2)
                || Character.isLowSurrogate(raw.charAt(p - 1)) && Character.isHighSurrogate(raw.charAt(p - 2)))) {
            // Mirror of step, looking at the two characters before p.
            return 2;
        }
        return 1;
    }
}
