package scribe.client.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.MultilineTextField;
import net.minecraft.client.gui.components.Whence;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;

import org.jspecify.annotations.Nullable;

import scribe.client.compat.Keys;
import scribe.client.compat.TextKeys;
import scribe.client.text.Alignment;
import scribe.client.text.FormatCodes;
import scribe.client.text.PageFitter;

/**
 * The writing surface for one book page, a {@link MultilineTextField} specialized to how
 * Scribe edits a page: caret and selection handling, caret and line movement, word and line
 * deletion, the hidden-code rest step at format runs, mouse placement, and the fit check
 * that hands a rejected edit to an overflow handler.
 */
public class PageTextField extends MultilineTextField {
	private final Font font;
	private final PageFitter fitter;
	private Consumer<String> listener = text -> {};
	private @Nullable Consumer<FormatCodes.Edit> overflow;
	/** Set while the text is replaced wholesale, so the inner value listener stays quiet. */
	private boolean muted;

	public PageTextField(Font font) {
		super(font, 114);
		this.font = font;
		this.fitter = new PageFitter(font);
		setCharacterLimit(1024);
		setLineLimit(14);
		// The inner field reports every change to the listener unless muted.
		super.setValueListener(value -> {
			if (!muted) listener.accept(value);
		});
	}

	@Override
	public void setValueListener(Consumer<String> listener) {
		this.listener = listener;
	}

	/** A rejected edit (text that does not fit the page) goes here when a handler is set. */
	public void setOverflowHandler(@Nullable Consumer<FormatCodes.Edit> handler) {
		this.overflow = handler;
	}

	public int selectionStart() {
		return getSelected().beginIndex();
	}

	public int selectionEnd() {
		return getSelected().endIndex();
	}

	/** The selection end opposite the caret, where a shift-move pivots from. */
	public int anchor() {
		int start = selectionStart();
		int end = selectionEnd();
		return cursor() == start ? end : start;
	}

	public boolean caretOnFirstLine() {
		return getLineAtCursor() <= 0;
	}

	/** The caret's 0-based internal line. */
	public int caretLine() {
		return Math.max(0, getLineAtCursor());
	}

	public boolean caretOnLastLine() {
		return getLineAtCursor() >= getLineCount() - 1;
	}

	/** Whether only a code run, if anything, lies between the caret and the text start. */
	public boolean caretAtVisualStart() {
		return FormatCodes.runStart(value(), cursor()) == 0;
	}

	public boolean caretAtVisualEnd() {
		return FormatCodes.runEnd(value(), cursor()) >= value().length();
	}

	/** Each internal line as a {@code {start,end}} index pair. */
	public List<int[]> lines() {
		List<int[]> out = new ArrayList<>();
		for (StringView view : iterateLines()) out.add(new int[] { view.beginIndex(), view.endIndex() });
		return out;
	}

	/** Whether the given text fits on this page. */
	public boolean fits(String text) {
		return fitter.fits(text);
	}

	/** A line's left x for this page's alignment. */
	public int lineOffset(int[] line) {
		return Alignment.rowOffset(font, value(), line[0], line[1]);
	}

	/**
	 * Replaces the text and selection wholesale. The inner listener is muted meanwhile, the
	 * selection clamps to the new value, and the listener hears once if the text changed.
	 */
	public void setTextAndSelection(String text, int anchor, int caret) {
		// Compared before the value is replaced, since afterwards the two would always match.
		boolean changed = !text.equals(value());
		muted = true;
		try {
			setValue(text, true);
			int length = value().length();
			select(Mth.clamp(anchor, 0, length), Mth.clamp(caret, 0, length));
		} finally {
			muted = false;
		}
		// Fired outside the muted block, so the listener hears at most once per call, and with the
		// stored value rather than the argument.
		if (changed) listener.accept(value());
	}

	/** Selects from anchor to caret the way a shift-move does, collapsed when equal. */
	public void select(int anchor, int caret) {
		// Selecting is off for the first seek so it collapses any old selection at the anchor,
		// then on so the second seek extends from it. These seeks go to super, skipping the rest
		// correction, so both indices are kept as given.
		setSelecting(false);
		super.seekCursor(Whence.ABSOLUTE, anchor);
		setSelecting(true);
		super.seekCursor(Whence.ABSOLUTE, caret);
		setSelecting(false);
	}

	/** Places the caret collapsed at the rest position for the given index. */
	public void placeCaret(int index) {
		int p = restPosition(value(), Mth.clamp(index, 0, value().length()));
		select(p, p);
	}

	/** The edit that replacing the selection with {@code text} would make, for the fit check. */
	public FormatCodes.Edit previewReplace(String text) {
		return FormatCodes.replace(value(), selectionStart(), selectionEnd(), text);
	}

	/**
	 * Applies an edit only if the result fits, otherwise routes it to the overflow handler.
	 * Returns false only when the edit does not fit and no handler is set.
	 */
	public boolean apply(FormatCodes.Edit edit) {
		// A rejected edit never changes the field. Handing it to the overflow handler counts as
		// success.
		if (!fits(edit.text())) {
			if (overflow != null) {
				overflow.accept(edit);
				return true;
			}
			return false;
		}
		setTextAndSelection(edit.text(), edit.selectionStart(), edit.selectionEnd());
		return true;
	}

	/** Inserts {@code text} unfiltered over the selection. */
	public boolean insertRaw(String text) {
		return apply(previewReplace(text));
	}

	/** Inserts filtered input over the selection, through the fit check. */
	public void insertText(String input) {
		// Empty input with no selection would be a no-op edit, so it is skipped. Empty input over
		// a selection deletes the selection.
		if (!input.isEmpty() || hasSelection()) apply(previewReplace(StringUtil.filterText(input, true)));
	}

	/**
	 * Deletes the selection, or one unit back (-1) or forward (+1) past any code run, or the
	 * range between the caret and {@code caret + direction} for other values. A forward
	 * delete leaves the caret where it was.
	 */
	public void deleteText(int direction) {
		// The selection is removed through the fit check like any other edit.
		if (hasSelection()) { insertText(""); return; }
		if (direction == 0) return;
		String value = value();
		int caret = cursor();
		int from;
		int to;
		if (direction == -1) {
			// Back delete starts before any code run at the caret, so the run stays and the unit
			// in front of it goes, two chars for a code pair or a surrogate pair.
			int edge = FormatCodes.runStart(value, caret);
			if (edge <= 0) return;
			to = edge;
			from = edge - stepBack(value, edge);
		} else if (direction == 1) {
			int edge = FormatCodes.runEnd(value, caret);
			if (edge >= value.length()) return;
			from = edge;
			to = edge + stepForward(value, edge);
		} else {
			// Other values delete a plain clamped range. For example, caret 10 and direction -4
			// remove indices 6 to 9.
			from = Mth.clamp(Math.min(caret, caret + direction), 0, value.length());
			to = Mth.clamp(Math.max(caret, caret + direction), 0, value.length());
		}
		FormatCodes.Edit edit = FormatCodes.replace(value, from, to, "");
		// Text before the caret is untouched, so the old caret index still points at the same
		// place.
		if (direction == 1) edit = new FormatCodes.Edit(edit.text(), caret, caret);
		apply(edit);
	}

	/**
	 * A single-step relative seek moves one visual step over code runs; every other seek is
	 * corrected afterwards to the rest position so the caret never rests inside a code run.
	 */
	@Override
	public void seekCursor(Whence whence, int offset) {
		if (whence == Whence.RELATIVE && (offset == 1 || offset == -1)) {
			// visualStep already ends on a rest position, so no correction follows.
			super.seekCursor(Whence.ABSOLUTE, visualStep(value(), cursor(), offset));
			return;
		}
		super.seekCursor(whence, offset);
		// Word, line and absolute seeks can land inside a code run.
		int rested = restPosition(value(), cursor());
		if (rested != cursor()) super.seekCursor(Whence.ABSOLUTE, rested);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		return keyPressed(event, Keys.mac());
	}

	/** Dispatches a caret key through {@link TextKeys}, using mac bindings when {@code mac} is set. */
	public boolean keyPressed(KeyEvent event, boolean mac) {
		TextKeys.Caret action = TextKeys.caret(event, mac);
		if (action == TextKeys.Caret.NONE) return super.keyPressed(event);
		caretKey(action, Keys.shift(event));
		return true;
	}

	/** Performs one keyed caret movement or deletion, extending the selection when {@code select}. */
	public void caretKey(TextKeys.Caret action, boolean select) {
		String value = value();
		int cursor = cursor();
		if (action.deletes()) {
			int[] line = lineAtCaret();
			switch (action) {
				case DELETE_CHAR_BACK -> deleteText(-1);
				case DELETE_CHAR_FORWARD -> deleteText(1);
				// These pass signed distances. A distance of exactly -1 or 1 takes the unit path
				// past code runs, and 0 deletes nothing.
				case DELETE_WORD_BACK -> deleteText(getPreviousWord().beginIndex() - cursor);
				case DELETE_WORD_FORWARD -> deleteText(getNextWord().beginIndex() - cursor);
				case DELETE_TO_WORD_END -> deleteText(TextKeys.wordEnd(value, cursor) - cursor);
				// Already at the line edge (past any code run), delete one unit across it instead.
				case DELETE_TO_LINE_START -> deleteText(FormatCodes.runStart(value, cursor) <= line[0] ? -1 : line[0] - cursor);
				case DELETE_TO_LINE_END -> deleteText(FormatCodes.runEnd(value, cursor) >= line[1] ? 1 : line[1] - cursor);
			}
			return;
		}
		// Reset in finally so a failed move never leaves the field extending selections.
		setSelecting(select);
		try {
			switch (action) {
				case CHAR_LEFT -> seekCursor(Whence.RELATIVE, -1);
				case CHAR_RIGHT -> seekCursor(Whence.RELATIVE, 1);
				case WORD_LEFT -> seekCursor(Whence.ABSOLUTE, getPreviousWord().beginIndex());
				case WORD_RIGHT -> seekCursor(Whence.ABSOLUTE, getNextWord().beginIndex());
				case WORD_END -> seekCursor(Whence.ABSOLUTE, TextKeys.wordEnd(value, cursor));
				case LINE_START -> seekCursor(Whence.ABSOLUTE, lineAtCaret()[0]);
				case LINE_END -> seekCursor(Whence.ABSOLUTE, lineAtCaret()[1]);
				case LINE_UP -> seekCursorLine(-1);
				case LINE_DOWN -> seekCursorLine(1);
				case TEXT_START -> seekCursor(Whence.ABSOLUTE, 0);
				case TEXT_END -> seekCursor(Whence.END, 0);
			}
		} finally {
			setSelecting(false);
		}
	}

	/** The caret's current line as its {@code {start,end}} index pair. */
	private int[] lineAtCaret() {
		List<int[]> lines = lines();
		if (lines.isEmpty()) return new int[] { 0, value().length() };
		int index = getLineAtCursor();
		// A negative line index maps to the last line.
		return lines.get(index < 0 ? lines.size() - 1 : Math.min(index, lines.size() - 1));
	}

	/**
	 * Moves the caret up or down by lines, keeping its x position as measured with this
	 * page's alignment and code state. Falls back to the inner behaviour when the caret's
	 * line is unknown.
	 */
	@Override
	public void seekCursorLine(int lineOffset) {
		if (lineOffset == 0) return;
		List<int[]> lines = lines();
		int current = getLineAtCursor();
		if (current < 0 || lines.isEmpty()) { super.seekCursorLine(lineOffset); return; }
		int target = Mth.clamp(current + lineOffset, 0, lines.size() - 1);
		int[] line = lines.get(current);
		String value = value();
		// Width is measured from the line start with the code state active there prepended, so the
		// x matches how that line is drawn.
		int x = lineOffset(line) + font.width(FormatCodes.stateAt(value, line[0]).codes() + value.substring(line[0], cursor()));
		// The x is made relative to the target line's own alignment offset, so the caret keeps its
		// screen column across differently aligned lines.
		seekCursor(Whence.ABSOLUTE, indexAtX(lines.get(target), x - lineOffset(lines.get(target))));
	}

	/** Places the caret at a widget-space point, optionally extending the selection. */
	public void seekToPoint(double x, double y, boolean extendSelection) {
		List<int[]> lines = lines();
		if (lines.isEmpty()) return;
		// Rows are taken as 9 units tall. A point above or below the text clamps to the first or
		// last line.
		int lineIndex = Mth.clamp(Mth.floor(y / 9.0), 0, lines.size() - 1);
		int[] line = lines.get(lineIndex);
		int target = restPosition(value(), indexAtX(line, x - lineOffset(line)));
		setSelecting(extendSelection);
		// Super is used because the target is already a rest position.
		super.seekCursor(Whence.ABSOLUTE, target);
		setSelecting(false);
	}

	/**
	 * The index nearest a given {@code x} within one line (relative to its left edge).
	 * Widths are measured from the line start, prefixed by the code state active there.
	 */
	private int indexAtX(int[] line, double x) {
		String value = value();
		String prefix = FormatCodes.stateAt(value, line[0]).codes();
		int best = 0;
		int previousWidth = 0;
		// Skip indices that would split a format code or a surrogate pair.
		for (int i = 1; i <= line[1] - line[0]; i++) {
			int index = line[0] + i;
			if (FormatCodes.splitsCode(value, index)) continue;
			if (index < value.length() && Character.isLowSurrogate(value.charAt(index)) && Character.isHighSurrogate(value.charAt(index - 1))) continue;
			int w = font.width(prefix + value.substring(line[0], index));
			if (w > x) {
				// Rounds to the nearer glyph edge. With previous width 10, width 16 and x 14, 4
				// exceeds 3, so the caret goes after the glyph. With x 12 it stays before.
				if (x - previousWidth > (w - previousWidth) / 2.0) best = i;
				break;
			}
			best = i;
			previousWidth = w;
		}
		return line[0] + best;
	}

	/**
	 * Moves an index out of a code run: to the run's end when the run begins a line, else to
	 * its start.
	 */
	public static int restPosition(String value, int index) {
		int p = Mth.clamp(index, 0, value.length());
		int start = FormatCodes.runStart(value, p);
		int end = FormatCodes.runEnd(value, p);
		if (start == end) return p;
		// A run at a line start rests after its codes, elsewhere before them, so one run has
		// exactly one rest position.
		boolean lineStart = start == 0 || value.charAt(start - 1) == '\n';
		return lineStart ? end : start;
	}

	/** One visual step forward or back, past any code run, ending on a rest position. */
	public static int visualStep(String value, int caret, int direction) {
		int length = value.length();
		int p = Mth.clamp(caret, 0, length);
		if (direction > 0) {
			p = FormatCodes.runEnd(value, p);
			if (p < length) p += stepForward(value, p);
		} else {
			p = FormatCodes.runStart(value, p);
			if (p > 0) p -= stepBack(value, p);
		}
		return restPosition(value, p);
	}

	private static int stepForward(String value, int p) {
		// The p + 1 bound keeps the lookahead in range, and a lone last char always steps 1.
		if (p + 1 < value.length() && FormatCodes.startsPair(value, p)) return 2;
		return p + 1 < value.length() && Character.isHighSurrogate(value.charAt(p)) && Character.isLowSurrogate(value.charAt(p + 1)) ? 2 : 1;
	}

	private static int stepBack(String value, int p) {
		// Mirrors stepForward. The p >= 2 bound keeps the two-char lookback in range.
		if (p >= 2 && FormatCodes.startsPair(value, p - 2)) return 2;
		return p >= 2 && Character.isLowSurrogate(value.charAt(p - 1)) && Character.isHighSurrogate(value.charAt(p - 2)) ? 2 : 1;
	}
}
