package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import scribe.PageText;

/**
 * Reads the forced page-break markers at the start of pages ({@code §+} = soft break,
 * {@code §&} = soft break with a newline).
 *
 * <p>A break is only kept between body pages: in front of a blank, contents or chapter page,
 * or after a contents page, {@link #between} turns it back to hard.</p>
 */
public final class PageBreaks {

    /** Forced break that only splits the page. ({@code §+}) */
    public static final char SOFT_MARK = '+';

    /** Forced break that also stands for a newline. ({@code §&}) */
    public static final char NEWLINE_MARK = '&';

    public static final String SOFT = "§" + SOFT_MARK;

    public static final String SOFT_NEWLINE = "§" + NEWLINE_MARK;

    /** The kind of page break. */
    public enum Kind {
        HARD,
        SOFT,
        SOFT_NEWLINE;

        public boolean soft() {
            return this != HARD;
        }

        /** {@code §+} / {@code §&}, or empty for a hard break. */
        public String mark() {
            return switch (this) {
                case HARD -> "";
                case SOFT -> PageBreaks.SOFT;
                case SOFT_NEWLINE -> PageBreaks.SOFT_NEWLINE;
            };
        }

        /** What joins the pages across this break: nothing, or a newline (soft newline). */
        public String joiner() {
            return this == SOFT_NEWLINE ? "\n" : "";
        }
    }

    private PageBreaks() {
    }

    public static boolean isMark(char c) {
        return PageText.isPageBreakMark(c);
    }

    /** The page's leading break marker, or {@code HARD} when there is none. */
    public static Kind markOf(String page) {
        // A lone "§" reads as HARD.
        if (page.length() >= 2 && page.charAt(0) == '§') {
            if (page.charAt(1) == SOFT_MARK) {
                return Kind.SOFT;
            }
            if (page.charAt(1) == NEWLINE_MARK) {
                return Kind.SOFT_NEWLINE;
            }
        }
        return Kind.HARD;
    }

    /** The page with its leading break marker removed (untouched for a hard page). */
    public static String text(String page) {
        return markOf(page) == Kind.HARD ? page : page.substring(2);
    }

    /** {@code text} behind {@code kind}'s marker. */
    public static String page(Kind kind, String text) {
        return kind.mark() + text;
    }

    /** {@code page} with its break re-marked as {@code kind}, keeping the text. */
    public static String withKind(String page, Kind kind) {
        // The old marker is stripped first, so markers never stack.
        return page(kind, text(page));
    }

    /**
     * The break in front of page {@code k} as it should be seen; hard for the first page and
     * for indexes outside the book.
     */
    public static Kind before(List<String> pages, int k) {
        // The first page and out-of-range indexes never carry a soft break.
        if (k <= 0 || k >= pages.size()) {
            return Kind.HARD;
        }
        // The previous page is read without its own marker, and the next page is read raw so its
        // marker can be seen.
        return between(text(pages.get(k - 1)), pages.get(k));
    }

    /**
     * The break between a page's {@link #text stripped text} and the raw page after it
     * (its {@code §+}/{@code §&} sits on that next page).
     *
     * <p>The break is kept unless the next page is {@link #blank blank}, either page is a
     * {@link Chapters#isContentsPage contents page}, or the next page
     * {@link Chapters#startsWithChapter starts a chapter}.</p>
     */
    public static Kind between(String previousText, String next) {
        Kind kind = markOf(next);
        // Only a soft break can be turned hard; a hard one is never made soft.
        if (kind == Kind.HARD) {
            return Kind.HARD;
        }
        String nextText = text(next);
        if (blank(nextText)
                || Chapters.isContentsPage(previousText)
                || Chapters.isContentsPage(nextText)
                || Chapters.startsWithChapter(nextText)) {
            return Kind.HARD;
        }
        return kind;
    }

    /** Whether the styled page holds no visible text. */
    public static boolean blank(String text) {
        return FormatCodes.strip(text).isEmpty();
    }

    /**
     * The book with the marker in front of page {@code k} removed; the same list when there is
     * none to remove.
     */
    public static List<String> hardBefore(List<String> pages, int k) {
        if (k < 0 || k >= pages.size() || markOf(pages.get(k)) == Kind.HARD) {
            // The same list comes back, not a copy, when there is nothing to remove.
            return pages;
        }
        // A copy, so the caller's list is left as it was.
        List<String> out = new ArrayList<>(pages);
        out.set(k, text(pages.get(k)));
        return out;
    }

    /**
     * Normalizes a raw book: each page's text is kept, while its break is re-derived by
     * {@link #before} and re-marked.
     */
    public static List<String> clean(List<String> pages) {
        List<String> out = new ArrayList<>(pages.size());
        for (int k = 0; k < pages.size(); k++) {
            String page = pages.get(k);
            // Breaks are read from the input list, so an earlier re-marked page doesn't change a
            // later decision.
            Kind kind = before(pages, k);
            // A page whose marker already matches is reused as is.
            out.add(kind == markOf(page) ? page : page(kind, text(page)));
        }
        return out;
    }
}
