package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;

import scribe.client.widget.PageTextField;

// Paragraph alignment. A paragraph is centred by a §= code or right-aligned by a §> code among
// the codes at its start; an unmarked paragraph is left-aligned. Aligned rows are offset by a
// whole number of spaces in the row's own style.
public final class Alignment {
    // Format-code characters that mark centred and right-aligned paragraphs.
    public static final char CENTER_MARK = '=';
    public static final char RIGHT_MARK = '>';

    public enum Mode { LEFT, CENTER, RIGHT }

    private Alignment() {}

    public static boolean isMark(char c) {
        return c == CENTER_MARK || c == RIGHT_MARK;
    }

    // The mark's raw text form; empty for LEFT.
    public static String mark(Mode mode) {
        return switch (mode) {
            case LEFT -> "";
            case CENTER -> FormatCodes.SECTION + String.valueOf(CENTER_MARK);
            case RIGHT -> FormatCodes.SECTION + String.valueOf(RIGHT_MARK);
        };
    }

    // The mode named by the codes at the start of a paragraph; LEFT when unmarked. The first
    // mark read decides.
    public static Mode modeOf(String text, int paragraphStart) {
        int end = Chapters.paragraphEnd(text, paragraphStart);
        int i = Math.clamp(paragraphStart, 0, text.length());
        while (i + 1 < end && FormatCodes.isCodeAt(text, i)) {
            char code = text.charAt(i + 1);
            if (code == CENTER_MARK) {
                return Mode.CENTER;
            }
            if (code == RIGHT_MARK) {
                // Only the unbroken run of codes at the paragraph's start is read; a mark after
                // the first visible character does not count.
                return Mode.RIGHT;
            }
            i += 2;
        }
        return Mode.LEFT;
    }

    public static Mode modeAt(String text, int index) {
        return modeOf(text, Chapters.paragraphStart(text, index));
    }

    // Whether any alignment mark appears in the text as a real format code.
    public static boolean hasAligned(String text) {
        int i = text.indexOf(FormatCodes.SECTION);
        while (i >= 0 && i + 1 < text.length()) {
            if (isMark(text.charAt(i + 1)) && FormatCodes.isCodeAt(text, i)) {
                return true;
            }
            // The search resumes two characters on, past the character after this '§'.
            i = text.indexOf(FormatCodes.SECTION, i + 2);
        }
        return false;
    }

    // Removes every alignment mark within [from, to). Other codes are copied whole so a '§'
    // inside one cannot be mistaken for a mark.
    public static String dropMarks(String text, int from, int to) {
        int end = Math.min(to, text.length());
        StringBuilder out = new StringBuilder(text.length());
        // Text before `from` is copied unchanged; only the span is filtered.
        out.append(text, 0, from);
        int i = from;
        while (i < end) {
            // A code counts only if both its characters lie inside the span; a '§' at the last
            // position is copied as a plain character.
            if (FormatCodes.isCodeAt(text, i) && i + 1 < end) {
                if (!isMark(text.charAt(i + 1))) {
                    out.append(text, i, i + 2);
                }
                i += 2;
            } else {
                out.append(text.charAt(i));
                i++;
            }
        }
        return out.append(text.substring(end)).toString();
    }

    // What to carry into a cut made at `cut`: empty when the cut opens a paragraph, otherwise
    // the alignment mark of the paragraph it splits.
    public static String carried(String text, int cut) {
        int start = Chapters.paragraphStart(text, cut);
        // A cut at a paragraph's start carries nothing, since the new part opens its own
        // paragraph.
        return start >= cut ? "" : mark(modeOf(text, start));
    }

    // A book-wide alignment's result: the changed pages and the edit of the page worked on.
    public record BookEdit(List<String> pages, FormatCodes.Edit page) {}

    // Sets `mode` across [start, end) on one page like the single-page overload, then follows
    // the paragraph onto neighbouring pages it soft-wraps into — backwards and forwards — for
    // as long as the neighbour is itself one paragraph continuing across a soft break.
    public static BookEdit set(List<String> pages, int page, int start, int end, Mode mode) {
        List<String> book = new ArrayList<>(pages);
        String text = PageBreaks.text(book.get(page));
        boolean flowsIn = PageBreaks.before(book, page) == PageBreaks.Kind.SOFT;
        // The break before the next page tells whether this page's last paragraph continues there.
        boolean flowsOut = PageBreaks.before(book, page + 1) == PageBreaks.Kind.SOFT;
        FormatCodes.Edit result = set(text, start, end, mode, flowsIn, flowsOut);
        book.set(page, PageBreaks.page(PageBreaks.markOf(book.get(page)), result.text()));

        // These bounds index the page text before the edit, matching the paragraph checks below.
        int a = Math.clamp(Math.min(start, end), 0, text.length());
        int b = Math.clamp(Math.max(start, end), 0, text.length());
        // Only when the selection's first paragraph opens the page does it continue from the
        // previous page.
        if (flowsIn && Chapters.paragraphStart(text, a) == 0) {
            for (int p = page - 1; p >= 0; p--) {
                String prev = PageBreaks.text(book.get(p));
                int last = Chapters.paragraphStart(prev, prev.length());
                // The walk goes on only while the earlier page is one paragraph that is itself
                // soft-continued from the page before it.
                boolean whole = last == 0 && PageBreaks.before(book, p) == PageBreaks.Kind.SOFT;
                book.set(p, PageBreaks.page(PageBreaks.markOf(book.get(p)),
                        set(prev, last, last, mode, whole, true).text()));
                if (!whole) break;
            }
        }
        if (flowsOut && Chapters.paragraphEnd(text, b) == text.length()) {
            for (int p = page + 1; p < book.size(); p++) {
                String next = PageBreaks.text(book.get(p));
                // Mirror of the backward walk: continue while the next page is a single paragraph
                // that soft-wraps on again.
                boolean whole = Chapters.paragraphEnd(next, 0) == next.length()
                        && PageBreaks.before(book, p + 1) == PageBreaks.Kind.SOFT;
                book.set(p, PageBreaks.page(PageBreaks.markOf(book.get(p)),
                        set(next, 0, 0, mode, true, whole).text()));
                if (!whole) break;
            }
        }
        return new BookEdit(book, result);
    }

    // Sets the alignment of every paragraph touching [start, end). Each gets exactly one mark,
    // followed by its other leading codes; its leading and trailing spaces are dropped.
    public static FormatCodes.Edit set(String text, int start, int end, Mode mode) {
        return set(text, start, end, mode, false, false);
    }

    // `carryIn` and `carryOut` say the text's first and last paragraph continue on the
    // neighbouring pages; their leading and trailing spaces are then kept.
    public static FormatCodes.Edit set(String text, int start, int end, Mode mode, boolean carryIn,
            boolean carryOut) {
        int length = text.length();
        int a = Math.clamp(start, 0, length);
        int b = Math.clamp(end, 0, length);
        int first = Chapters.paragraphStart(text, Math.min(a, b));
        int last = Chapters.paragraphEnd(text, Math.max(a, b));

        StringBuilder out = new StringBuilder(length + 8);
        // Maps each original index, plus one past the end, to its index in the output so the
        // selection can be carried over.
        int[] map = new int[length + 1];
        for (int i = 0; i < first; i++) {
            map[i] = out.length();
            out.append(text.charAt(i));
        }
        int p = first;
        while (true) {
            int pe = Chapters.paragraphEnd(text, p);
            StringBuilder leadCodes = new StringBuilder();
            // Only the page's first paragraph can be a continuation, so only it keeps its leading
            // spaces.
            boolean carryBody = carryIn && p == 0;
            // Skip the leading codes (keeping all but marks) and leading spaces.
            int body = p;
            while (body < pe) {
                if (FormatCodes.isCodeAt(text, body) && body + 1 < pe) {
                    if (!isMark(text.charAt(body + 1))) {
                        leadCodes.append(text, body, body + 2);
                    }
                    body += 2;
                } else if (text.charAt(body) == ' ' && !carryBody) {
                    body++;
                } else {
                    break;
                }
            }
            int bodyEnd = pe;
            // Trailing spaces are dropped unless the paragraph continues on the next page.
            while (bodyEnd > body && text.charAt(bodyEnd - 1) == ' ' && !(carryOut && pe == length)) {
                bodyEnd--;
            }
            out.append(mark(mode)).append(leadCodes);
            int bodyOut = out.length();
            // Positions inside the stripped leading codes and spaces all land at the start of the
            // body. For "  hello  " set to CENTER the output is "§=hello", and indices 0 to 2 map
            // to 2.
            for (int i = p; i <= body; i++) {
                map[i] = bodyOut;
            }
            for (int i = body; i < bodyEnd; i++) {
                map[i] = out.length();
                out.append(text.charAt(i));
            }
            // Positions in the dropped trailing spaces land just after the body; in the example
            // above indices 7 to 9 map to 7.
            for (int i = bodyEnd; i <= pe; i++) {
                map[i] = out.length();
            }
            if (pe >= last) {
                // The last touched paragraph ends the rebuild: its newline and everything after it
                // are copied verbatim.
                for (int i = pe; i < length; i++) {
                    map[i] = out.length();
                    out.append(text.charAt(i));
                }
                map[length] = out.length();
                break;
            }
            // The newline at `pe` is not copied by the paragraph loop, so it is written back
            // between paragraphs.
            out.append('\n');
            p = pe + 1;
        }
        String result = out.toString();
        if (a == b) {
            // A collapsed caret goes through restPosition instead of being used as mapped.
            int caret = PageTextField.restPosition(result, map[a]);
            return new FormatCodes.Edit(result, caret, caret);
        }
        return new FormatCodes.Edit(result, map[a], map[b]);
    }

    // Advance width of one space in `state`'s style.
    public static int spaceWidth(Font font, FormatCodes.State state) {
        String codes = state.codes();
        // Measuring with the style's codes gives, for example, a bold space its bold width. The
        // floor of 1 keeps the divisions in padSpaces from dividing by zero.
        return Math.max(1, font.width(codes + " ") - font.width(codes));
    }

    // Drawn width of text [start, end), styled with the state in effect at `start`.
    public static int rowWidth(Font font, String text, int start, int end) {
        FormatCodes.State state = FormatCodes.stateAt(text, start);
        FormattedText row = FormattedText.of(text.substring(start, end), FormatCodes.style(state));
        return font.width(row);
    }

    // The style the padding spaces are drawn in: the state at the row start plus the codes
    // opening the row.
    public static FormatCodes.State padState(String text, int start, int end) {
        // Codes opening the row count only up to `end`, so an empty row is styled by the inherited
        // state alone.
        int at = Math.min(FormatCodes.runEnd(text, start), Math.max(start, end));
        return FormatCodes.applyInLine(FormatCodes.stateAt(text, start), text.substring(start, at));
    }

    // How many spaces pad [start, end) to its mode within the 114-pixel page width.
    public static int padSpaces(Font font, String text, int start, int end, Mode mode) {
        if (mode == Mode.LEFT) {
            return 0;
        }
        int space = spaceWidth(font, padState(text, start, end));
        int spare = 114 - rowWidth(font, text, start, end);
        // Centring rounds half the spare width to whole spaces; right alignment rounds down so the
        // row never overflows. A 60 px row with 4 px spaces leaves 54 px: 7 spaces centred, 13
        // right-aligned. An overfull row gets none.
        return Math.max(0, mode == Mode.CENTER ? Math.round(spare / 2.0F / space) : spare / space);
    }

    // Leading blank width to apply where a row is drawn.
    public static int rowOffset(Font font, String text, int start, int end) {
        Mode mode = modeAt(text, start);
        if (mode == Mode.LEFT) {
            return 0;
        }
        return padSpaces(font, text, start, end, mode) * spaceWidth(font, padState(text, start, end));
    }

    // Aligns the line holding the caret by padding it with leading spaces (none for LEFT).
    // Returns null when the line does not fit on one row.
    public static FormatCodes.Edit align(PageFitter fitter, String text, int caret, Mode mode) {
        int lineStart = text.lastIndexOf('\n', Math.max(0, caret - 1)) + 1;
        // With the caret at 0, a '\n' at index 0 would otherwise put lineStart at 1.
        if (caret == 0) {
            lineStart = 0;
        }
        int lineEnd = text.indexOf('\n', caret);
        if (lineEnd < 0) {
            lineEnd = text.length();
        }
        String line = text.substring(lineStart, lineEnd);

        StringBuilder leadCodes = new StringBuilder();
        int i = 0;
        // Existing leading spaces, earlier padding included, are dropped so that realigning a line
        // does not stack padding. Leading codes are kept and moved after the new spaces.
        while (i < line.length()) {
            if (FormatCodes.isCodeAt(line, i)) {
                leadCodes.append(line, i, i + 2);
                i += 2;
            } else if (line.charAt(i) == ' ') {
                i++;
            } else {
                break;
            }
        }
        String core = leadCodes + stripTrailingSpaces(line.substring(i));
        // Widths are measured in the style carried into the line, so the padding matches how it is
        // drawn.
        String state = FormatCodes.stateAt(text, lineStart).codes();
        String before = state + core;
        if (fitter.lineCount(before) > 1) {
            return null; // not a single line
        }

        String padded = core;
        // A line holding nothing visible is left unpadded.
        if (mode != Mode.LEFT && !FormatCodes.strip(core).isEmpty()) {
            int coreWidth = fitter.width(before);
            int space = Math.max(1, fitter.width(state + " ") - fitter.width(state));
            int spare = 114 - coreWidth;
            int spaces = Math.max(0, mode == Mode.CENTER ? Math.round(spare / 2.0f / space) : spare / space);
            padded = " ".repeat(spaces) + core;
            // Rounding can push a centred line onto a second row, so spaces are removed one at a
            // time until it fits.
            while (spaces > 0 && fitter.lineCount(state + padded) > 1) {
                padded = " ".repeat(--spaces) + core;
            }
        }
        String result = text.substring(0, lineStart) + padded + text.substring(lineEnd);
        // The caret ends at the end of the realigned line.
        int caretAfter = lineStart + padded.length();
        return new FormatCodes.Edit(result, caretAfter, caretAfter);
    }

    private static String stripTrailingSpaces(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == ' ') {
            end--;
        }
        return s.substring(0, end);
    }
}
