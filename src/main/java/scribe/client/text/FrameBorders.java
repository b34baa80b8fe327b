package scribe.client.text;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

import org.jspecify.annotations.Nullable;

/**
 * Pads the spaces in front of the closing box-drawing character of frame lines so that it
 * lines up with the corner of the frame line above.
 *
 * <p>Format codes in the padded runs are kept, and a change is only made when the page still
 * fits afterwards.</p>
 */
public final class FrameBorders {

    /** Box-drawing characters grouped by which way their vertical strokes run. */
    static final String DOWN = "┌┍┎┏┐┑┒┓┬┭┮┯┰┱┲┳╒╓╔╕╖╗╤╥╦╭╮╷╻";
    static final String UP_AND_DOWN = "│┃┆┇┊┋├┝┞┟┠┡┢┣┤┥┦┧┨┩┪┫┼┽┾┿╀╁╂╃╄╅╆╇╈╉╊╋╎╏║╞╟╠╡╢╣╪╫╬╽╿";
    static final String UP = "└┕┖┗┘┙┚┛┴┵┶┷┸┹┺┻╘╙╚╛╜╝╧╨╩╯╰╵╹";

    /** Most plain and most bold spaces {@link #spaces} tries. */
    private static final int MAX_SPACES = 40;

    /** Tolerance for pixel-width comparisons. */
    private static final float EPSILON = 0.01F;

    private FrameBorders() {
    }

    /** A replaced run as a diff onto the original page. */
    private record Change(int start, int end, int length) {
    }

    /**
     * The padded page and its changes, which {@link #map} uses to map offsets of the original
     * page onto it.
     */
    public static final class Result {

        private final String text;
        private final List<Change> changes;

        private Result(String text, List<Change> changes) {
            this.text = text;
            this.changes = changes;
        }

        public String text() {
            return text;
        }

        /**
         * Maps an offset in the original page to its equivalent in the padded one. Offsets inside
         * a replaced run move to the start of that run.
         *
         * @param position offset in the original page
         *
         * @return equivalent offset in the padded page
         */
        public int map(int position) {
            // Changes are in ascending start order and don't overlap. Each one shifts only offsets
            // past its start, by its net growth.
            int shift = 0;
            for (Change c : changes) {
                if (position <= c.start()) {
                    break;
                }
                if (position < c.end()) {
                    // Example: a change at 10..13 with length 5 maps 11 and 12 to 10, and maps 13
                    // to 15.
                    return c.start() + shift;
                }
                shift += c.length() - (c.end() - c.start());
            }
            return position + shift;
        }

        /** Maps an original-page {@link FormatCodes.Edit} onto the padded page. */
        public FormatCodes.Edit apply(FormatCodes.Edit edit) {
            return new FormatCodes.Edit(this.text, map(edit.selectionStart()), map(edit.selectionEnd()));
        }
    }

    /** Which way a box-drawing character's vertical strokes run; {@link #NONE} for anything else. */
    public enum Kind {
        DOWN,
        UP_AND_DOWN,
        UP,
        NONE
    }

    /** Classifies a character by its vertical strokes; {@code '\0'} is {@link Kind#NONE}. */
    public static Kind kind(char c) {
        if (c == 0) {
            return Kind.NONE;
        }
        if (DOWN.indexOf(c) >= 0) {
            return Kind.DOWN;
        }
        if (UP_AND_DOWN.indexOf(c) >= 0) {
            return Kind.UP_AND_DOWN;
        }
        return UP.indexOf(c) >= 0 ? Kind.UP : Kind.NONE;
    }

    /**
     * Pads the frame lines of a page so their closing characters line up.
     *
     * <p>A line ending in a {@link Kind#DOWN} character that sits on a single row sets the width
     * the following lines are padded to. Lines ending in {@link Kind#UP_AND_DOWN} or
     * {@link Kind#UP} are padded to it; an {@code UP} line or a line ending in anything else
     * ends the frame.</p>
     *
     * <p>A line whose padding run holds {@code keep} is left alone.</p>
     *
     * @return the padded page, or {@code null} when the page doesn't fit or nothing changed
     */
    public static @Nullable Result lineUp(PageFitter fitter, String page, int keep) {
        // A page that doesn't fit before padding is never touched, so every kept change leaves a
        // fitting page.
        if (!fitter.fits(page)) {
            return null;
        }
        Font font = fitter.font();
        String updated = page;
        int shift = 0;
        List<Change> changes = new ArrayList<>();
        // Width up to the open frame's corner; -1 means no frame is open and lines are left alone.
        float cornerWidth = -1;

        // Lines are read from the original page, and changes are recorded in its offsets; shift
        // converts them to offsets in updated.
        for (int from = 0; ; ) {
            int newline = page.indexOf('\n', from);
            int end = newline < 0 ? page.length() : newline;
            int last = lastSymbol(page, from, end);
            Kind kind = kind(last < 0 ? (char) 0 : page.charAt(last));

            if (kind == Kind.DOWN) {
                // Width up to this line's corner, if the line sits on a single row.
                String codes = FormatCodes.stateAt(page, from).codes();
                // The format codes active at the line start are measured too, so bold text before
                // the corner counts. A wrapped corner line sets no width, because its row width
                // wouldn't match the corner.
                cornerWidth = fitter.lineCount(codes + page.substring(from, end)) == 1 ? width(font, codes + page.substring(from, last)) : -1;
            } else if (cornerWidth >= 0 && kind != Kind.NONE) {
                NewRun change = run(fitter, page, from, end, last, cornerWidth, keep);
                if (change != null) {
                    String run = change.run();
                    // Offsets come from the original page; adding shift places them in the already
                    // padded text.
                    String candidate = updated.substring(0, change.from() + shift) + run + updated.substring(change.to() + shift);
                    // A change that would overflow the page is dropped whole, and shift stays as
                    // it was.
                    if (fitter.fits(candidate)) {
                        updated = candidate;
                        changes.add(new Change(change.from(), change.to(), run.length()));
                        shift += run.length() - (change.to() - change.from());
                    }
                }
                // An UP line is padded like the others and then closes the frame.
                if (kind == Kind.UP) {
                    cornerWidth = -1;
                }
            } else {
                // A line with no box character ends the frame. So does any frame line while no
                // frame is open, which leaves cornerWidth at -1.
                cornerWidth = -1;
            }

            if (end >= page.length()) {
                // null rather than an unchanged copy, so callers can tell nothing moved.
                return changes.isEmpty() ? null : new Result(updated, changes);
            }
            from = end + 1;
        }
    }

    /** A space-filled replacement for {@code [from, to)} of the page. */
    private record NewRun(int from, int to, String run) {
    }

    /** Decides one line's run replacement, or {@code null} to leave it. */
    private static @Nullable NewRun run(PageFitter fitter, String page, int from, int end, int last, float cornerWidth, int keep) {
        int runEnd = last;
        int separator = -1;
        // Walks back from the closing symbol over spaces and whole format-code pairs. separator
        // ends on the leftmost space.
        while (runEnd > from) {
            if (runEnd - 2 >= from && FormatCodes.startsPair(page, runEnd - 2)) {
                runEnd -= 2;
            } else if (page.charAt(runEnd - 1) == ' ') {
                runEnd--;
                separator = runEnd;
            } else {
                break;
            }
        }

        // There is no padding when the run has no space or when nothing but spaces and codes
        // precede the symbol. The run is also kept when keep lies in (runEnd, last]; keep equal to
        // runEnd does not protect it.
        if (separator < 0 || runEnd <= from || keep > runEnd && keep <= last) {
            return null;
        }

        Font font = fitter.font();
        String codesBefore = FormatCodes.stateAt(page, from).codes();
        float runWidth = width(font, codesBefore + page.substring(from, runEnd));
        float lineWidth = width(font, codesBefore + page.substring(from, last));
        // currentGap is the current width of the run; gap is the width the run needs.
        float currentGap = lineWidth - runWidth;
        float gap = cornerWidth - runWidth;
        float plainWidth = width(font, " ");
        float boldWidth = width(font, "§l ");
        int[] quantities = spaces(gap, plainWidth, boldWidth);
        float residual = quantities[0] * plainWidth + quantities[1] * boldWidth;
        // The run is kept when it is already at least as close to gap as the best space mix,
        // within EPSILON.
        if (Math.abs(currentGap - gap) <= Math.abs(residual - gap) + EPSILON) {
            return null;
        }

        FormatCodes.State startState = FormatCodes.stateAt(page, runEnd);
        FormatCodes.State endState = FormatCodes.stateAt(page, last);
        FormatCodes.State separatorState = FormatCodes.stateAt(page, separator);
        String markers = FormatCodes.markersIn(page, runEnd, last);
        String run = null;
        // Spaces are tried in the state at the leftmost space, at the symbol, and at the run
        // start. The shortest text wins, and the earlier candidate wins ties.
        for (FormatCodes.State expand : new FormatCodes.State[]{separatorState, endState, startState}) {
            // plain goes first in 'false', bold goes first in 'true'
            for (boolean boldFirst : new boolean[]{false, true}) {
                String candidate = markers + build(startState, endState, expand.without('l'), quantities[0], expand.with('l'), quantities[1], boldFirst);
                if (run == null || candidate.length() < run.length()) {
                    run = candidate;
                }
            }
        }

        // An identical run is reported as no change, so lineUp records nothing.
        if (run.equals(page.substring(runEnd, last))) {
            return null;
        }

        String line = page.substring(from, runEnd) + run + page.substring(last, end);
        // Padding may not push the line onto a second row.
        if (fitter.lineCount(codesBefore + line) != 1) {
            return null;
        }

        return new NewRun(runEnd, last, run);
    }

    /**
     * Picks the counts of plain and bold spaces whose total width comes closest to {@code gap}.
     *
     * <p>Among equally close choices, ones that don't overshoot win, then fewer bold spaces,
     * then fewer spaces in all.</p>
     *
     * @return ({@code plain} count, {@code bold} count)
     */
    static int[] spaces(float gap, float plain, float bold) {
        // Only a start value. (1,0) is the first candidate checked, and error begins at MAX_VALUE,
        // so it is replaced at once.
        int[] best = {1, 0};
        float error = Float.MAX_VALUE;
        boolean over = true;
        for (int boldCount = 0; boldCount <= MAX_SPACES; boldCount++) {
            for (int plainCount = 0; plainCount <= MAX_SPACES; plainCount++) {
                // At least one space is always returned, even for a gap of zero or less.
                if (plainCount + boldCount == 0) {
                    continue;
                }
                float width = plainCount * plain + boldCount * bold;
                float candidateError = Math.abs(width - gap);
                boolean overshoots = width > gap + EPSILON;
                boolean closer = candidateError < error - EPSILON;
                // Example: with plain 4 and bold 5, a gap of 13 gives 2 plain and 1 bold, an exact
                // fit.
                if (closer || Math.abs(candidateError - error) <= EPSILON
                        && (over && !overshoots || overshoots == over && (boldCount < best[1] || boldCount == best[1] && plainCount + boldCount < best[0] + best[1]))) {
                    best = new int[]{plainCount, boldCount};
                    error = candidateError;
                    over = overshoots;
                }
            }
        }
        return best;
    }

    /**
     * Builds the run: the plain and bold spaces in the given order, each behind the codes that
     * switch to its state, then the codes that switch to {@code after}.
     */
    private static String build(
                                FormatCodes.State before, FormatCodes.State after,
                                FormatCodes.State plainState, int plainCount,
                                FormatCodes.State boldState, int boldCount,
                                boolean boldFirst) {
        StringBuilder run = new StringBuilder();
        FormatCodes.State state = before;
        for (int part = 0; part < 2; part++) {
            // The first part is bold exactly when boldFirst is set.
            boolean bold = boldFirst == (part == 0);
            int count = bold ? boldCount : plainCount;
            if (count == 0) {
                continue;
            }
            FormatCodes.State span = bold ? boldState : plainState;
            run.append(FormatCodes.transition(state, span)).append(" ".repeat(count));
            state = span;
        }
        // Switches back to after, so the closing symbol keeps its formatting.
        return run.append(FormatCodes.transition(state, after)).toString();
    }

    /** Index of the run's last symbol, or -1 when the run is all spaces/codes. */
    static int lastSymbol(String page, int from, int end) {
        int last = -1;
        for (int i = from; i < end; i++) {
            if (FormatCodes.startsPair(page, i)) {
                // Together with the loop's own step, this skips the whole code pair.
                i++;
            } else if (page.charAt(i) != ' ') {
                last = i;
            }
        }
        return last;
    }

    /** Pixel width through the font's splitter, the same one the text box wraps by. */
    static float width(Font font, String text) {
        return font.getSplitter().stringWidth(text);
    }
}
