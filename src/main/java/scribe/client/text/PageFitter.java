package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Style;
import net.minecraft.util.StringUtil;

/**
 * Fits text to the 114 px × 14 lines of editable book text.
 *
 * <p>This uses the same {@link Font#getSplitter splitter} the text box wraps by, so these page
 * calculations and the wrapping can't disagree.</p>
 */
public final class PageFitter {

    /** Furthest a page cut may move back to keep a word whole. */
    private static final int MAX_CARRIED_WORD = 40;

    private final Font font;

    public PageFitter(Font font) {
        this.font = font;
    }

    public Font font() {
        return this.font;
    }

    /** How many lines {@code text} wraps to, obeying newlines. */
    public int lineCount(String text) {
        return this.font.getSplitter()
                .splitLines(text, 114, Style.EMPTY)
                .size() + (StringUtil.endsWithNewLine(text) ? 1 : 0);
    }

    /** Whether {@code text} fits a page. */
    public boolean fits(String text) {
        // The raw length is checked first, since the saved length can be longer once marks are
        // added.
        return text.length() <= 1024
                && PageCodec.savedLength(this.font, text) <= 1024
                && lineCount(text) <= 14;
    }

    /** The pixel width of {@code text}. */
    public int width(String text) {
        return this.font.width(text);
    }

    /** How many leading characters of {@code text} fit on a page, cut before a word where possible. */
    public int fitLength(String text) {
        if (fits(text)) {
            return text.length();
        }

        int low = 0;
        // The prefix of length low always fits and high never does. high starts at 1025 because
        // nothing longer than 1024 fits.
        int high = Math.min(text.length(), 1024 + 1);

        while (high - low > 1) {
            int mid = (low + high) >>> 1;

            if (fits(text.substring(0, mid))) {
                low = mid;
            } else {
                high = mid;
            }
        }

        int cut = safeCut(text, low);

        if (cut <= 0) {
            return 0;
        }

        if (cut < text.length()
                && !Character.isWhitespace(text.charAt(cut))
                && !Character.isWhitespace(text.charAt(cut - 1))) {
            // The cut falls inside a word: move it back to the word's start.
            for (int i = cut - 1; i > 0 && cut - i <= MAX_CARRIED_WORD; i--) {
                if (Character.isWhitespace(text.charAt(i))) {
                    return i + 1;
                }
            }
        }
        return cut;
    }

    /** Moves {@code cut} so it doesn't split a format code or a surrogate pair. */
    public static int safeCut(String text, int cut) {
        int c = Math.clamp(cut, 0, text.length());
        // The cut moves back one if it would leave a § without its code character.
        if (c > 0 && FormatCodes.startsPair(text, c - 1)) {
            c--;
        } else if (c > 0 && c < text.length() && Character.isHighSurrogate(text.charAt(c - 1)) && Character.isLowSurrogate(text.charAt(c))) {
            c--;
        }
        return c;
    }

    /** The index of a newline right after the codes at {@code cut}, or -1. */
    public static int boundaryBreak(String text, int cut) {
        int k = FormatCodes.runEnd(text, cut);
        // A newline right at the cut becomes the soft-newline break instead of an empty first row.
        return k < text.length() && text.charAt(k) == '\n' ? k : -1;
    }

    /** How many leading characters make up the first page. */
    public int pageLength(String text) {
        int n = fitLength(text);

        // This ensures progress: a page always takes at least one visible character, so paginate
        // can't loop forever.
        if (n < text.length() && FormatCodes.strip(text.substring(0, n)).isEmpty()) {
            // Nothing visible fits: take the leading codes and one more character.
            int i = 0;
            while (FormatCodes.startsPair(text, i) && i + 1 < text.length()) {
                i += 2;
            }
            n = Math.min(text.length(), i + 1);
        }
        return n;
    }

    /** Output of {@link #paginate}: the pages in order, whether text was cut off, and the breaks. */
    public record Pagination(List<String> pages, boolean truncated, List<PageBreaks.Kind> breaks) {

        /** {@code pages} with each one's break marked in front of it. */
        public List<String> marked() {
            List<String> out = new ArrayList<>(this.pages.size());
            for (int i = 0; i < this.pages.size(); i++) {
                // Pages with no recorded break are treated as HARD.
                out.add(PageBreaks.page(i < this.breaks.size() ? this.breaks.get(i) : PageBreaks.Kind.HARD, this.pages.get(i)));
            }
            return out;
        }
    }

    /** Breaks a raw text into at most {@code maxPages} pages. */
    public Pagination paginate(String text, int maxPages) {
        List<String> pages = new ArrayList<>();
        List<PageBreaks.Kind> breaks = new ArrayList<>();
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        // A leading separator line is dropped, so it doesn't make an empty first page.
        if (normalized.startsWith("---\n")) {
            normalized = normalized.substring(4);
        }

        // Lines of "---", optionally followed by spaces or tabs, split chunks. The -1 limit keeps
        // trailing empty chunks.
        String[] chunks = normalized.split("\n---[ \t]*(?:\n|$)", -1);
        boolean truncated = false;
        for (int c = 0; c < chunks.length; c++) {
            PageBreaks.Kind kind = PageBreaks.markOf(chunks[c]);
            String remaining = PageCodec.decodeText(PageBreaks.text(chunks[c]));
            // The empty chunk after a final separator is skipped, unless it is the only chunk.
            if (c == chunks.length - 1 && remaining.isEmpty() && c > 0) {
                break;
            }
            // do-while, so an empty chunk still gives one page.
            do {
                if (pages.size() >= maxPages) {
                    truncated = true;
                    break;
                }
                int n = pageLength(remaining);
                int lineBreak = boundaryBreak(remaining, n);
                String rest = lineBreak >= 0
                        ? remaining.substring(n, lineBreak) + remaining.substring(lineBreak + 1)
                        : remaining.substring(n);
                pages.add(remaining.substring(0, n));
                breaks.add(kind);
                // Further pages of the same chunk follow a soft break; only a chunk's first page
                // keeps the chunk's own marker.
                kind = lineBreak >= 0 ? PageBreaks.Kind.SOFT_NEWLINE : PageBreaks.Kind.SOFT;
                String carried = kind == PageBreaks.Kind.SOFT ? Alignment.carried(remaining, n) : "";

                // The codes active at the cut are restored, so formatting carries over. A
                // remainder holding only codes and whitespace ends the chunk.
                remaining = FormatCodes.strip(rest).isBlank() ? "" : FormatCodes.normalizeLead(carried + FormatCodes.stateAt(remaining, n).codes() + rest);
            } while (!remaining.isEmpty());

            if (truncated) {
                break;
            }
        }

        if (pages.isEmpty()) {
            // An empty text still yields one empty hard page.
            pages.add("");
            breaks.add(PageBreaks.Kind.HARD);
        }
        return new Pagination(pages, truncated, breaks);
    }
}
