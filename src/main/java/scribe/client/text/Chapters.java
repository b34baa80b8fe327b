package scribe.client.text;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import scribe.PageText;
import scribe.client.widget.PageTextField;

/**
 * Chapters: a real line whose leading codes hold {@code §#} is a chapter title.
 *
 * <p>Marking a line also makes its text bold; unmarking removes the bold
 * again when the whole line carries it.</p>
 */
public final class Chapters {

    public static final String MARK = "§#";

    public static final String CONTENTS_MARK = "§*";

    private Chapters() {
    }

    /** A chapter: the page it starts on, where its line begins, and its title. */
    public record Chapter(int page, int start, String title) {
    }

    /** Chapters in reading order, each with the line it starts on. */
    public static List<Chapter> find(List<String> pages) {
        List<Chapter> out = new ArrayList<>();
        for (PageText.Heading heading : PageText.headings(pages)) {
            out.add(new Chapter(heading.page(), heading.start(), heading.title()));
        }
        return out;
    }

    /** True when the line between {@code start} and {@code end} carries a chapter mark. */
    public static boolean hasMark(String text, int start, int end) {
        return PageText.hasChapterMark(text, start, end);
    }

    /** True when a saved page holds the generated contents. */
    public static boolean isContentsPage(String page) {
        return PageText.isContentsPage(page);
    }

    /**
     * True when the first real line with visible text is a chapter title. Blank lines before it
     * are skipped, and a page with no visible text gives false.
     */
    public static boolean startsWithChapter(String page) {
        for (int start = 0; start <= page.length(); ) {
            int end = paragraphEnd(page, start);
            if (!FormatCodes.strip(page.substring(start, end)).isBlank()) {
                return hasMark(page, start, end);
            }
            if (end >= page.length()) {
                return false;
            }
            // The +1 steps past the newline that ended the line, so the next line is checked from
            // its first character.
            start = end + 1;
        }
        return false;
    }

    /** Where one chapter's title sits, as count rows from a first row. */
    public record TitleRun(int first, int count) {

        /**
         * Counts from titleRuns are at least 1, so last is never before first. For example, first
         * 3 and count 2 give rows 3 and 4.
         */
        public int last() {
            return first + count - 1;
        }

        public boolean has(int line) {
            return line >= first && line <= last();
        }
    }

    /**
     * Every wrap row a title's lines occupy. The count comes from splitting
     * the styled text itself.
     */
    public static Set<Integer> titleLines(Font font, String page, int width) {
        Set<Integer> out = new HashSet<>();
        for (TitleRun run : titleRuns(font, page, width)) {
            for (int line = run.first(); line <= run.last(); line++) {
                out.add(line);
            }
        }
        return out;
    }

    /** The wrap rows of each chapter title on a page. */
    public static List<TitleRun> titleRuns(Font font, String page, int width) {
        List<TitleRun> out = new ArrayList<>();
        int line = 0;
        for (int start = 0; ; ) {
            int end = paragraphEnd(page, start);
            // The state active at the line's start is prepended so that styling carried in from
            // earlier lines, such as bold, gives the wrap width the line is drawn with.
            String prefix = FormatCodes.stateAt(page, start).codes();
            // An empty line still takes one row, so the count never drops to 0.
            int count = Math.max(1, font.split(Component.literal(prefix + page.substring(start, end)), width).size());
            if (hasMark(page, start, end)) {
                out.add(new TitleRun(line, count));
            }
            // Every line adds its rows, title or not, so a run's first row is counted from the top
            // of the page.
            line += count;
            if (end >= page.length()) {
                break;
            }
            start = end + 1;
        }
        return out;
    }

    /** The offset of the real line containing {@code index}, past inserted breaks. */
    public static int paragraphStart(String text, int index) {
        // Walks back over inserted breaks, which only wrap the line, until it reaches a real
        // newline or the page start.
        for (int i = Math.clamp(index, 0, text.length()); i > 0; ) {
            int nl = text.lastIndexOf('\n', i - 1);
            if (nl < 0) return 0;
            if (!PageCodec.isInsertedBreak(text, nl)) return nl + 1;
            i = nl;
        }
        return 0;
    }

    /** The offset where the real line containing {@code index} ends. */
    public static int paragraphEnd(String text, int index) {
        return PageText.paragraphEnd(text, index);
    }

    /**
     * Toggles a chapter on the real line containing {@code caret}: marks it
     * and makes it bold if it is not a chapter, otherwise removes its marks
     * and, when the whole line is bold, the bold too.
     */
    public static FormatCodes.Edit toggle(String text, int caret) {
        int start = paragraphStart(text, caret);
        int end = paragraphEnd(text, caret);
        // The caret is kept as a count of visible characters, because adding or removing codes
        // shifts raw offsets. It is mapped back into the new text at the end.
        int visibleCaret = FormatCodes.strip(text.substring(0, Math.clamp(caret, 0, text.length()))).length();
        String result;
        if (hasMark(text, start, end)) {
            String without = removeMarks(text, start, end);
            // Every removed character lies before end, so end moves back by exactly the number
            // removed.
            int newEnd = end - (text.length() - without.length());
            // Bold is dropped only when the line has visible text and all of it is bold. A partly
            // bold line keeps its mixed bold, and an empty line keeps its codes.
            result = hasVisible(without, start, newEnd)
                    && FormatCodes.allHave(without, start, newEnd, 'l')
                            ? FormatCodes.restyle(without, start, newEnd,
                                    state -> state.without('l')).text()
                            : without;
        } else {
            String marked = text.substring(0, start) + MARK + text.substring(start);
            int newEnd = end + MARK.length();
            // A line with no visible text gets bold codes at the caret, so text typed there comes
            // out bold.
            if (!hasVisible(marked, start + MARK.length(), newEnd)) {
                result = FormatCodes.restyle(marked, start + MARK.length(), newEnd,
                        state -> state.with('l')).text();
            } else if (!FormatCodes.allHave(marked, start + MARK.length(), newEnd, 'l')) {
                result = FormatCodes.restyle(marked, start + MARK.length(), newEnd,
                        state -> state.with('l')).text();
            } else {
                // The line is already bold throughout, so only the mark is added.
                result = marked;
            }
        }
        int c = PageTextField.restPosition(result, indexOfVisible(result, visibleCaret));
        return new FormatCodes.Edit(result, c, c);
    }

    private static final char MARK_LETTER = '#';

    /** The line minus the chapter marks in its leading code run; other codes stay. */
    private static String removeMarks(String text, int start, int end) {
        StringBuilder out = new StringBuilder(text.substring(0, start));
        int i = start;
        // Only the leading code run is walked, so a chapter code later in the line stays. The i +
        // 1 < end test keeps each pair inside the line.
        while (i + 1 < end && FormatCodes.isCodeAt(text, i)) {
            if (text.charAt(i + 1) != MARK_LETTER) {
                out.append(text, i, i + 2);
            }
            i += 2;
        }
        out.append(text.substring(i));
        return out.toString();
    }

    private static boolean hasVisible(String text, int from, int to) {
        return !FormatCodes.strip(text.substring(from, Math.min(to, text.length()))).isEmpty();
    }

    /** The offset of the i-th visible character, ignoring §codes. */
    public static int indexOfVisible(String text, int visible) {
        int seen = 0;
        int i = 0;
        // Codes are skipped two characters at a time. In "§lab", visible 1 gives offset 3, just
        // past the a, and visible 0 gives 0, before the codes.
        while (i < text.length() && seen < visible) {
            if (FormatCodes.startsPair(text, i)) {
                i += 2;
            } else {
                seen++;
                i++;
            }
        }
        return Math.min(i, text.length());
    }

    // ---------- What the view draws ----------

    /**
     * The chapter title shown atop a page, or null before the first chapter,
     * on a page that starts a chapter, or on the contents.
     */
    public static @Nullable String headerFor(List<Chapter> chapters, List<String> pages, int page) {
        if (page < 0 || page >= pages.size()) return null;
        String text = pages.get(page);
        if (isContentsPage(text) || startsWithChapter(text)) return null;
        // Chapters are in reading order, so the last one starting on an earlier page is the
        // current chapter.
        Chapter current = null;
        for (Chapter chapter : chapters) {
            if (chapter.page() >= page) break;
            current = chapter;
        }
        return current == null ? null : current.title();
    }

    /** The first chapter page after {@code page}, or -1 past the last one. */
    public static int nextChapterPage(List<Chapter> chapters, int page) {
        for (Chapter chapter : chapters) {
            if (chapter.page() > page) return chapter.page();
        }
        return -1;
    }

    /** The last chapter page before {@code page}, or -1 before the first. */
    public static int previousChapterPage(List<Chapter> chapters, int page) {
        int found = -1;
        for (Chapter chapter : chapters) {
            // This relies on reading order: later matches overwrite earlier ones, so the last
            // chapter before the page wins.
            if (chapter.page() < page) found = chapter.page();
        }
        return found;
    }
}
