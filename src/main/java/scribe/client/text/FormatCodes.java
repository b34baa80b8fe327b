package scribe.client.text;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

import scribe.PageText;

/**
 * Bookkeeping for the § color and style codes in a page: walking the
 * active state, re-deriving it for wrap rows, and rewriting the codes under a
 * selection so the covered text keeps its look while the rest is untouched.
 * Layout markers such as {@code §#} (chapter) and {@code §*} (contents) are
 * kept rather than styled.
 *
 * <p>All offsets are raw indices into the page string, codes included, so
 * every result splices straight back into the box.</p>
 */
public final class FormatCodes {

    public static final char SECTION = '§';
    public static final String COLOR_CODES = "0123456789abcdef";
    public static final String STYLE_CODES = "klmno";
    public static final char RESET = 'r';
    /** Codes that shape the layout rather than the style. */
    public static final String MARKERS = "#*=>+&_/|";

    private FormatCodes() {
    }

    public static boolean isCode(char c) {
        return PageText.isCode(c);
    }

    public static boolean isMarker(char c) {
        return MARKERS.indexOf(c) >= 0;
    }

    public static boolean isColor(char c) {
        return COLOR_CODES.indexOf(Character.toLowerCase(c)) >= 0;
    }

    public static boolean isStyle(char c) {
        return STYLE_CODES.indexOf(Character.toLowerCase(c)) >= 0;
    }

    private static boolean hiddenBySectionBefore(String s, int index) {
        return PageText.hiddenBySectionBefore(s, index);
    }

    /** True when the § at {@code index} opens a code rather than follows one. */
    public static boolean startsPair(String s, int index) {
        // A § that is itself the letter of the code before it does not open a new code.
        return index >= 0 && index < s.length() && s.charAt(index) == SECTION
                && !hiddenBySectionBefore(s, index);
    }

    /** True when a §x code starts at {@code index}. */
    public static boolean isCodeAt(String s, int index) {
        return PageText.isCodeAt(s, index);
    }

    /** True when {@code index} cuts a §x code in half. */
    public static boolean splitsCode(String s, int index) {
        return index > 0 && isCodeAt(s, index - 1);
    }

    /** Steps back over a §x code the index cuts into, and over whole codes. */
    public static int runStart(String s, int index) {
        int p = Math.clamp(index, 0, s.length());
        // An index between a § and its letter first moves back onto the §, so no code is cut.
        if (splitsCode(s, p)) p--;
        while (p >= 2 && isCodeAt(s, p - 2)) p -= 2;
        return p;
    }

    /** Steps forward over a §x code the index cuts into, and over whole codes. */
    public static int runEnd(String s, int index) {
        int p = Math.clamp(index, 0, s.length());
        // An index inside a code moves back onto its §, and the loop then steps over that whole
        // code and any that follow. In "ab§lc", index 3 gives 4.
        if (splitsCode(s, p)) p--;
        while (isCodeAt(s, p)) p += 2;
        return p;
    }

    public static int rgb(char colorCode) {
        return PageText.rgb(colorCode);
    }

    /** The text with every code removed. */
    public static String strip(String s) {
        return PageText.strip(s);
    }

    /**
     * The draw state: a color char ({@code '\0'} for none) and the active
     * style letters as a bitmask.
     */
    public record State(char color, int styles) {

        /** Uncolored and unformatted, where every page begins. */
        public static final State EMPTY = new State('\0', 0);

        private static int bit(char style) {
            int i = STYLE_CODES.indexOf(Character.toLowerCase(style));
            // Letters that are not styles give 0, so with, without and has ignore them.
            return i < 0 ? 0 : 1 << i;
        }

        /** The state after one more code; a reset clears it, a color drops the styles. */
        public State apply(char code) {
            char c = Character.toLowerCase(code);
            if (c == RESET) return EMPTY;
            // A color code clears every style, as in the game's legacy formatting, so the styles
            // are dropped here.
            if (isColor(c)) return new State(c, 0);
            if (isStyle(c)) return new State(color, styles | bit(c));
            // Layout markers and unknown letters leave the state unchanged.
            return this;
        }

        public boolean isEmpty() {
            return color == '\0' && styles == 0;
        }

        public boolean has(char style) {
            return (styles & bit(style)) != 0;
        }

        public boolean hasColor() {
            return color != '\0';
        }

        public State with(char style) {
            return new State(color, styles | bit(style));
        }

        public State without(char style) {
            return new State(color, styles & ~bit(style));
        }

        public State withColor(char newColor) {
            return new State(Character.toLowerCase(newColor), styles);
        }

        /** The shortest text leaving the default state for this one. */
        public String codes() {
            StringBuilder out = new StringBuilder();
            // The color goes first, because a color code written after the styles would clear
            // them.
            if (color != '\0') out.append(SECTION).append(color);
            return out.append(styleCodes()).toString();
        }

        /** Just the style codes, for use right after a fresh color code. */
        public String styleCodes() {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < STYLE_CODES.length(); i++) {
                if ((styles & (1 << i)) != 0) out.append(SECTION).append(STYLE_CODES.charAt(i));
            }
            return out.toString();
        }
    }

    /** The state left active at {@code index}, walked from the page's start. */
    public static State stateAt(String s, int index) {
        int end = Math.min(index, s.length());
        State state = State.EMPTY;
        for (int i = 0; i < end; i++) {
            if (s.charAt(i) == SECTION) {
                // A § at the last position before end has no letter yet and changes nothing. The
                // i++ skips the letter either way.
                if (i + 1 < end) state = state.apply(s.charAt(i + 1));
                i++;
            }
        }
        return state;
    }

    /** The state a run of code text ends in, from {@code state}. */
    public static State apply(State state, String text) {
        State out = state;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == SECTION) {
                if (i + 1 < text.length()) out = out.apply(text.charAt(i + 1));
                i++;
            }
        }
        return out;
    }

    /**
     * The state a wrap row ends in, carrying {@code lineStart} through the
     * row; a reset inside the row returns to {@code lineStart} rather than
     * to the empty state.
     */
    public static State applyInLine(State lineStart, String text) {
        State out = lineStart;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == SECTION) {
                if (i + 1 < text.length()) {
                    char code = Character.toLowerCase(text.charAt(i + 1));
                    // Within a wrap row, a reset falls back to the row's starting state rather
                    // than to EMPTY.
                    out = code == RESET ? lineStart : out.apply(code);
                }
                i++;
            }
        }
        return out;
    }

    /** The component style the state's legacy codes resolve to. */
    public static Style style(State state) {
        Style style = Style.EMPTY;
        String codes = state.codes();
        // The codes string is §x pairs, so the letters sit at the odd indices.
        for (int i = 1; i < codes.length(); i += 2) {
            ChatFormatting format = ChatFormatting.getByCode(codes.charAt(i));
            if (format != null) {
                style = style.applyLegacyFormat(format);
            }
        }
        return style;
    }

    /** The shortest text that turns {@code from} into {@code to}. */
    public static String transition(State from, State to) {
        if (from.equals(to)) return "";
        StringBuilder out = new StringBuilder();
        // Same color and no style lost: only the new styles need adding.
        boolean onlyAdds = from.color() == to.color()
                && (from.styles() & ~to.styles()) == 0;
        if (onlyAdds) {
            for (int i = 0; i < STYLE_CODES.length(); i++) {
                int bit = 1 << i;
                if ((to.styles() & bit) != 0 && (from.styles() & bit) == 0) {
                    out.append(SECTION).append(STYLE_CODES.charAt(i));
                }
            }
            return out.toString();
        }
        // Otherwise restart from the color, or a reset, and re-add the styles.
        if (to.hasColor()) out.append(SECTION).append(to.color());
        else out.append(SECTION).append(RESET);
        return out.append(to.styleCodes()).toString();
    }

    /** The result of a range edit: the new text and the selection after it. */
    public record Edit(String text, int selectionStart, int selectionEnd) {
    }

    /**
     * Applies {@code change} to the draw state under a selection, by
     * rewriting the codes over every visible character in it while the rest
     * of the page stays byte-identical.
     *
     * <p>A range with no visible text instead gets codes at the caret, so
     * text typed there takes the changed state and what follows keeps the
     * old one.</p>
     */
    public static Edit restyle(String s, int start, int end, UnaryOperator<State> change) {
        // Both ends widen to whole code runs, so no code is split and every code touching the
        // selection is rewritten.
        int from = runStart(s, Math.min(start, end));
        int to = runEnd(s, Math.max(start, end));
        State before = stateAt(s, from);
        // The states at both edges let the rewritten part join the untouched head and tail without
        // changing how they look.
        State after = stateAt(s, to);
        String head = s.substring(0, from);
        String tail = s.substring(to);

        if (!hasVisible(s, from, to)) {
            // With no visible text, the change starts from the state at the caret, clamped into
            // the widened run.
            State typing = stateAt(s, Math.clamp(start, from, to));
            State wanted = change.apply(typing);
            String marks = markersIn(s, from, to);
            String open = transition(before, wanted);
            String close = transition(wanted, after);
            // The caret lands between the open and close codes, so typed text takes the wanted
            // state and what follows returns to after.
            int caret = from + marks.length() + open.length();
            return new Edit(head + marks + open + close + tail, caret, caret);
        }

        StringBuilder body = new StringBuilder();
        State original = before;
        State written = before;
        int selectionStart = -1;
        int selectionEnd = from;
        for (int i = from; i < to; i++) {
            char c = s.charAt(i);
            if (c == SECTION) {
                if (i + 1 < s.length()) {
                    char code = s.charAt(i + 1);
                    // The original state is still tracked, so each character's wanted state comes
                    // from how it looked before the edit.
                    original = original.apply(code);
                    // Layout markers are kept; other codes are rewritten.
                    if (isMarker(code) && !hiddenBySectionBefore(s, i)) {
                        body.append(SECTION).append(code);
                    }
                }
                i++;
                continue;
            }
            State wanted = change.apply(original);
            // Codes are written only where the wanted state changes from what was last written.
            body.append(transition(written, wanted));
            written = wanted;
            // The selection starts after the first opening codes and spans only the rewritten
            // visible characters.
            if (selectionStart < 0) selectionStart = from + body.length();
            body.append(c);
            // A surrogate pair is copied whole, so no code lands between its halves.
            if (Character.isHighSurrogate(c) && i + 1 < to
                    && Character.isLowSurrogate(s.charAt(i + 1))) {
                body.append(s.charAt(++i));
            }
            selectionEnd = from + body.length();
        }
        // Closing back to the after state makes the tail look as it did before.
        body.append(transition(written, after));
        return new Edit(head + body + tail, selectionStart, selectionEnd);
    }

    /** True when the style holds over every visible character in the range. */
    public static boolean allHave(String s, int start, int end, char style) {
        // An empty range asks the state at the caret.
        if (start >= end) return stateAt(s, start).has(style);
        State state = stateAt(s, start);
        boolean any = false;
        for (int i = start; i < end; i++) {
            char c = s.charAt(i);
            if (c == SECTION) {
                if (i + 1 < s.length()) state = state.apply(s.charAt(i + 1));
                i++;
            } else {
                if (!state.has(style)) return false;
                any = true;
            }
        }
        // A range holding only codes falls back to the state at its end.
        return any || stateAt(s, end).has(style);
    }

    /** Flips a style under a selection; off only when it already covers all. */
    public static Edit toggleStyle(String s, int start, int end, char style) {
        boolean remove = allHave(s, Math.min(start, end), Math.max(start, end), style);
        return restyle(s, start, end, state -> remove ? state.without(style) : state.with(style));
    }

    /** Recolors the range, leaving its styles alone. */
    public static Edit setColor(String s, int start, int end, char color) {
        return restyle(s, start, end, state -> state.withColor(color));
    }

    /** The layout markers in the range, to keep when its codes are rewritten. */
    static String markersIn(String s, int from, int to) {
        StringBuilder out = new StringBuilder();
        // The i + 1 < to test keeps each code's letter inside the range.
        for (int i = from; i + 1 < to; i++) {
            if (isCodeAt(s, i)) {
                if (isMarker(s.charAt(i + 1))) out.append(SECTION).append(s.charAt(i + 1));
                i++;
            }
        }
        return out.toString();
    }

    /** Removes all color and style in the range; layout markers stay. */
    public static Edit clear(String s, int start, int end) {
        return restyle(s, start, end, state -> State.EMPTY);
    }

    /**
     * Rewrites the page's leading code run as its layout markers, each once,
     * followed by the shortest codes for the state the run sets.
     */
    public static String normalizeLead(String s) {
        int end = runEnd(s, 0);
        if (end == 0) return s;
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i + 1 < end; i += 2) {
            char code = s.charAt(i + 1);
            // Each marker is kept once and the other codes are folded into the state. For example,
            // "§l§#§l§#x" becomes "§#§lx".
            if (isMarker(code) && marks.indexOf(String.valueOf(code)) < 0) {
                marks.append(SECTION).append(code);
            }
        }
        return marks + apply(State.EMPTY, s.substring(0, end)).codes() + s.substring(end);
    }

    /**
     * Replaces a selection with typed or pasted text. The inserted text takes
     * the state of the first visible character it replaces, and is closed
     * with the codes that restore the state after the selection.
     *
     * <p>Returns the new text and where the caret lands.</p>
     */
    public static Edit replace(String s, int start, int end, String text) {
        int from = Math.clamp(Math.min(start, end), 0, s.length());
        int to = Math.clamp(Math.max(start, end), 0, s.length());
        // A splice never cuts a code.
        if (from < to) {
            // The range is widened so the splice takes whole codes.
            if (splitsCode(s, from)) from--;
            if (splitsCode(s, to)) to++;
        }
        State before = stateAt(s, from);
        State after = stateAt(s, to);
        // With no visible character in the selection, the insert takes the state after it, so it
        // blends with the following text.
        State first = after;
        int firstVisible = firstVisible(s, from, to);
        if (firstVisible >= 0) first = stateAt(s, firstVisible);

        // A lone § at the end would swallow the close code right after it,
        // so it goes after the close code instead.
        boolean loneSection = endsWithLoneSection(text);
        String body = loneSection ? text.substring(0, text.length() - 1) : text;
        String open = transition(before, first);
        // The close starts from the state the inserted text ends in, since that text may carry its
        // own codes.
        String close = transition(apply(first, body), after);
        String inserted = open + body + close + (loneSection ? String.valueOf(SECTION) : "");
        // The caret lands after the inserted text. When a lone § was moved to the end, it also
        // skips the close code and that §.
        int caret = from + open.length() + body.length()
                + (loneSection ? close.length() + 1 : 0);
        String rest = s.substring(to);
        // Replacing across a line break drops the layout marks leading the rest.
        if (s.substring(from, to).indexOf('\n') >= 0) {
            rest = Alignment.dropMarks(rest, 0, runEnd(rest, 0));
        }
        return new Edit(s.substring(0, from) + inserted + rest, caret, caret);
    }

    /** True when the text ends in an odd run of § signs. */
    public static boolean endsWithLoneSection(String text) {
        int run = 0;
        // Each pair of § signs forms a code, so only an odd count leaves one unpaired. For
        // example, "a§" gives true and "a§§" gives false.
        for (int i = text.length() - 1; i >= 0 && text.charAt(i) == SECTION; i--) run++;
        return (run & 1) == 1;
    }

    private static boolean hasVisible(String s, int from, int to) {
        return firstVisible(s, from, to) >= 0;
    }

    /** The first character in the range a style could color, or -1. */
    private static int firstVisible(String s, int from, int to) {
        for (int i = from; i < to; i++) {
            if (s.charAt(i) == SECTION) {
                // The letter after a § is part of the code and is never visible.
                i++;
                continue;
            }
            return i;
        }
        return -1;
    }

    /** A component tree as § code text, every style and color carried over. */
    public static String toLegacy(FormattedText text) {
        return PageText.toLegacy(text);
    }

    /** The color code nearest an RGB value. */
    public static char nearestColorCode(int rgb) {
        return PageText.nearestColorCode(rgb);
    }
}
