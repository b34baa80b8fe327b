package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Style;

import scribe.PageText;

/**
 * Encodes and decodes the saved form of book pages.
 *
 * <p>Aligned paragraphs are saved with their row breaks and padding written out as marked
 * runs, which decoding removes again.</p>
 */
public final class PageCodec {

    /** Ends a run of padding spaces ({@code §_}). */
    public static final char PAD_MARK = '_';

    /** Joins a row of a space-broken line ({@code §/}). */
    public static final char BREAK_SPACE_MARK = '/';

    /** Joins a row of a word-broken line ({@code §|}). */
    public static final char BREAK_WORD_MARK = '|';

    private PageCodec() {
    }

    /** Whether {@code c} is one of the codec's break marks. */
    public static boolean isBreakMark(char c) {
        return PageText.isBreakMark(c);
    }

    /** Whether {@code text} holds one of this codec's inserted breaks at {@code index}. */
    public static boolean isInsertedBreak(String text, int index) {
        return PageText.isInsertedBreak(text, index);
    }

    /**
     * Writes one page's text. Text without aligned paragraphs is returned decoded; in aligned
     * paragraphs:
     *
     * <ul>
     *   <li>each row after the first starts on a new line, behind {@code §/} when the row was
     *       broken at a space or {@code §|} when it was broken inside a word;</li>
     *   <li>a padded row gets its spaces after its leading format codes, ended by {@code §_}.</li>
     * </ul>
     */
    public static String encodeText(Font font, String text) {
        // Decoding first means already-encoded text doesn't get its marks twice.
        String clean = decodeText(text);
        if (!Alignment.hasAligned(clean)) {
            return clean;
        }
        List<int[]> rows = new ArrayList<>();
        // Rows are [start, end) offsets into clean, wrapped at the page width of 114 px.
        font.getSplitter().splitLines(clean, 114, Style.EMPTY, false,
                (style, rowStart, rowEnd) -> rows.add(new int[]{rowStart, rowEnd}));
        StringBuilder out = new StringBuilder(clean.length() + 64);
        int copied = 0;
        for (int r = 0; r < rows.size(); r++) {
            int start = rows.get(r)[0];
            int end = rows.get(r)[1];
            int paragraph = Chapters.paragraphStart(clean, start);
            Alignment.Mode mode = Alignment.modeOf(clean, paragraph);
            if (mode == Alignment.Mode.LEFT) {
                continue;
            }
            // The first row of a paragraph, and the page's first row, get no break mark.
            if (start > paragraph && r > 0) {
                int previousEnd = rows.get(r - 1)[1];
                // A gap between the rows means the line was broken at a space.
                out.append(clean, copied, previousEnd).append('§').append(previousEnd < start ? BREAK_SPACE_MARK : BREAK_WORD_MARK).append('\n');
                copied = start;
            }
            // Rows with no visible text are not padded.
            if (FormatCodes.strip(clean.substring(start, end)).isEmpty()) {
                continue;
            }
            int spaces = Alignment.padSpaces(font, clean, start, end, mode);
            if (spaces <= 0) {
                continue;
            }
            // Padding goes after the row's leading format codes.
            int at = Math.min(FormatCodes.runEnd(clean, start), end);
            out.append(clean, copied, at).append(" ".repeat(spaces)).append('§').append(PAD_MARK);
            copied = at;
        }
        return out.append(clean, copied, clean.length()).toString();
    }

    /** The length of {@code page} as it will be saved. */
    public static int savedLength(Font font, String page) {
        // A page without § is taken to be saved unchanged.
        if (page.indexOf('§') < 0) {
            return page.length();
        }
        return PageBreaks.markOf(page).mark().length() + encodeText(font, PageBreaks.text(page)).length();
    }

    /**
     * Writes a saved page with its forced-break mark ahead of it; when that is too long, the
     * mark and then the alignment are dropped.
     */
    public static String encodePage(Font font, PageBreaks.Kind kind, String text) {
        String mark = kind.mark();
        String aligned = encodeText(font, text);
        // Fallback order: keep everything, then drop the mark, then drop the alignment, then drop
        // both. The last result may still exceed 1024.
        if (mark.length() + aligned.length() <= 1024) {
            return mark + aligned;
        }
        if (aligned.length() <= 1024) {
            return aligned;
        }
        String plain = decodeText(text);
        return mark.length() + plain.length() <= 1024 ? mark + plain : plain;
    }

    /** As {@link #encodePage}, for a book (breaks read off the pages themselves). */
    public static List<String> encodeBook(Font font, List<String> pages) {
        List<String> out = new ArrayList<>(pages.size());
        for (int k = 0; k < pages.size(); k++) {
            // Breaks are re-derived with before, so a marker that between turns hard is not
            // written.
            out.add(encodePage(font, PageBreaks.before(pages, k), PageBreaks.text(pages.get(k))));
        }
        return out;
    }

    /** Reads one saved page back to its plain-text form, keeping its forced-break mark ahead of it. */
    public static String decode(String saved) {
        return PageBreaks.page(PageBreaks.markOf(saved), decodeText(PageBreaks.text(saved)));
    }

    /** As {@link #decode}, for a whole book. */
    public static List<String> decodeBook(List<String> saved) {
        List<String> out = new ArrayList<>(saved.size());
        for (String page : saved) {
            out.add(decode(page));
        }
        return out;
    }

    /** Reads saved text back to the plain-text form. */
    public static String decodeText(String saved) {
        return PageText.decodeText(saved);
    }
}
