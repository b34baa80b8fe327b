package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-lays a chapter's pages as one continuous text.
 */
public final class TidyPages {

    private TidyPages() {}

    /** Joins the chapter starting at {@code from} and lays it out again, splicing it back where it stood if the book still fits. */
    public static List<String> tidy(List<String> pages, int from, PageFitter fitter) {
        // An out-of-range start or a contents page returns the same list unchanged.
        if (from < 0 || from >= pages.size() || Chapters.isContentsPage(PageBreaks.text(pages.get(from)))) {
            return pages;
        }

        var end = from + 1;

        // The chapter runs up to the next page that opens a chapter or is a contents page.
        while (end < pages.size() && !Chapters.startsWithChapter(PageBreaks.text(pages.get(end))) && !Chapters.isContentsPage(PageBreaks.text(pages.get(end)))) {
            end++;
        }

        var joined = PageBreaks.text(pages.get(from));

        for (var i = from + 1; i < end; i++) {
            joined = join(joined, PageBreaks.text(pages.get(i - 1)), pages.get(i), fitter);
        }

        var laid = layout(joined, fitter);

        // A chapter that would push the book past 100 pages stays as it was.
        if (laid.size() > 100 - from - (pages.size() - end)) {
            return pages;
        }

        // The first laid page keeps the break kind the chapter's first page had.
        laid.set(0, PageBreaks.withKind(laid.getFirst(), PageBreaks.markOf(pages.get(from))));

        var out = new ArrayList<>(pages.subList(0, from));
        out.addAll(laid);
        out.addAll(pages.subList(end, pages.size()));

        return out;
    }

    // Joins the next page onto the text so far according to the break between them; previous is the page before it.
    static String join(String first, String previous, String second, PageFitter fitter) {
        var text = PageBreaks.text(second);
        var kind = PageBreaks.between(first, second);

        // Soft breaks were made by layout, so they are undone by rejoining the text as it flowed.
        if (kind.soft()) {
            return PageFlow.join(first, kind, text);
        }

        // A hard page with no visible text adds nothing, and an empty first part takes the page as
        // it is.
        if (FormatCodes.strip(text).isEmpty()) {
            return first;
        }

        if (FormatCodes.strip(first).isEmpty()) {
            return text;
        }

        // Every code still open at the end of the first part is closed before a hard join.
        var reset = FormatCodes.transition(FormatCodes.stateAt(first, first.length()), FormatCodes.State.EMPTY);

        // While another word still fits on the page before, the next page starts on a new line; on a full page it runs on after a separator.
        return fitter.fits(previous + " W")
                ? first + reset + "\n" + text
                : first + reset + PageFlow.separator(first, text) + Alignment.dropMarks(text, 0, FormatCodes.runEnd(text, 0));
    }

    // Splits the text into pages, marking each cut as soft, or as a soft newline when it falls on a line break.
    static List<String> layout(String text, PageFitter fitter) {
        var pages = new ArrayList<String>();
        var remaining = text;
        var kind = PageBreaks.Kind.HARD;

        // The loop is bounded by the page count, so it ends even if the fitter never consumes the
        // text.
        while (pages.size() <= 100) {
            var n = fitter.pageLength(remaining);
            var lineBreak = PageFitter.boundaryBreak(remaining, n);
            // A line break at the cut is removed, since the soft newline kind already stands for
            // it.
            var rest = lineBreak >= 0 ? remaining.substring(n, lineBreak) + remaining.substring(lineBreak + 1) : remaining.substring(n);

            pages.add(PageBreaks.page(kind, remaining.substring(0, n)));

            if (FormatCodes.strip(rest).isBlank()) {
                break;
            }

            kind = lineBreak >= 0 ? PageBreaks.Kind.SOFT_NEWLINE : PageBreaks.Kind.SOFT;

            // A soft cut carries the alignment across to the next page; the codes in effect at the cut always carry.
            var carried = kind == PageBreaks.Kind.SOFT ? Alignment.carried(remaining, n) : "";

            // The codes in effect at the cut are restated at the head of the next page, so its
            // look carries on.
            remaining = FormatCodes.normalizeLead(carried + FormatCodes.stateAt(remaining, n).codes() + rest);
        }

        return pages;
    }
}
