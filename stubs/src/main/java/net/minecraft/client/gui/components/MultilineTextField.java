// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;

/**
 * The text of a multi-line edit box: its value, caret and selection, and its lines wrapped to a
 * width by the font. It draws nothing.
 */
public class MultilineTextField {
	/** A span {@code [beginIndex, endIndex)} of the value. */
	public record StringView(int beginIndex, int endIndex) {
		public static final StringView EMPTY = new StringView(0, 0);
	}

	private final Font font;
	private final int width;
	private final List<StringView> lines = new ArrayList<>();
	private String value = "";
	private int cursor;
	private int selectCursor;
	private boolean selecting;
	private int characterLimit = Integer.MAX_VALUE;
	private int lineLimit = Integer.MAX_VALUE;
	private Consumer<String> valueListener = value -> {};

	public MultilineTextField(Font font, int width) {
		this.font = font;
		this.width = width;
		reflow();
	}

	public void setCharacterLimit(int limit) {
		characterLimit = limit;
	}

	public void setLineLimit(int limit) {
		lineLimit = limit;
	}

	public void setValueListener(Consumer<String> listener) {
		valueListener = listener;
	}

	public void setValue(String text) {
		setValue(text, false);
	}

	/** Replaces the text (cut to the character limit), the caret at its end. */
	public void setValue(String text, boolean allowOverflowLineLimit) {
		String cut = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
		if (!allowOverflowLineLimit && overflows(cut)) return;
		value = cut;
		cursor = value.length();
		selectCursor = cursor;
		changed();
	}

	public String value() {
		return value;
	}

	public int cursor() {
		return cursor;
	}

	public void setSelecting(boolean selecting) {
		this.selecting = selecting;
	}

	public boolean hasSelection() {
		return selectCursor != cursor;
	}

	public StringView getSelected() {
		return new StringView(Math.min(selectCursor, cursor), Math.max(selectCursor, cursor));
	}

	public String getSelectedText() {
		StringView s = getSelected();
		return value.substring(s.beginIndex(), s.endIndex());
	}

	public int getLineCount() {
		return lines.size();
	}

	public Iterable<StringView> iterateLines() {
		return lines;
	}

	/** The line holding the caret, -1 when none does. */
	public int getLineAtCursor() {
		for (int i = 0; i < lines.size(); i++) {
			if (cursor >= lines.get(i).beginIndex() && cursor <= lines.get(i).endIndex()) return i;
		}
		return -1;
	}

	public void seekCursor(Whence whence, int offset) {
		cursor = switch (whence) {
			case ABSOLUTE -> offset;
			case RELATIVE -> cursor + offset;
			case END -> value.length() + offset;
		};
		cursor = Mth.clamp(cursor, 0, value.length());
		if (!selecting) selectCursor = cursor;
	}

	/** Moves the caret up or down lines, keeping its x as near as the text allows. */
	public void seekCursorLine(int offset) {
		if (offset == 0) return;
		int index = getLineAtCursor();
		if (index < 0) return;
		StringView line = lines.get(index);
		int x = font.width(value.substring(line.beginIndex(), cursor));
		StringView target = lines.get(Mth.clamp(index + offset, 0, lines.size() - 1));
		String text = value.substring(target.beginIndex(), target.endIndex());
		seekCursor(Whence.ABSOLUTE, target.beginIndex() + font.plainSubstrByWidth(text, x).length());
	}

	/** Puts text in place of the selection (filtered as chat is, cut to the limits). */
	public void insertText(String text) {
		if (text.isEmpty() && !hasSelection()) return;
		String insert = StringUtil.filterText(text, true);
		StringView s = getSelected();
		int room = characterLimit - value.length() + (s.endIndex() - s.beginIndex());
		if (insert.length() > room) insert = insert.substring(0, Math.max(0, room));
		String next = value.substring(0, s.beginIndex()) + insert + value.substring(s.endIndex());
		if (overflows(next)) return;
		value = next;
		cursor = s.beginIndex() + insert.length();
		selectCursor = cursor;
		changed();
	}

	/** Deletes the selection, or {@code length} characters from the caret (negative: back). */
	public void deleteText(int length) {
		if (!hasSelection()) selectCursor = Mth.clamp(cursor + length, 0, value.length());
		insertText("");
	}

	/** The word before the caret. */
	public StringView getPreviousWord() {
		if (value.isEmpty()) return StringView.EMPTY;
		int p = Mth.clamp(cursor, 0, value.length());
		while (p > 0 && Character.isWhitespace(value.charAt(p - 1))) p--;
		while (p > 0 && !Character.isWhitespace(value.charAt(p - 1))) p--;
		return new StringView(p, wordEnd(p));
	}

	/** The word after the one the caret is in. */
	public StringView getNextWord() {
		if (value.isEmpty()) return StringView.EMPTY;
		int p = Mth.clamp(cursor, 0, value.length());
		while (p < value.length() && !Character.isWhitespace(value.charAt(p))) p++;
		while (p < value.length() && Character.isWhitespace(value.charAt(p))) p++;
		return new StringView(p, wordEnd(p));
	}

	/** Selects the word the caret is in (a double click). */
	public void selectWordAtCursor() {
		int start = Mth.clamp(cursor, 0, value.length());
		while (start > 0 && !Character.isWhitespace(value.charAt(start - 1))) start--;
		selectCursor = start;
		cursor = wordEnd(cursor);
	}

	private int wordEnd(int from) {
		int p = from;
		while (p < value.length() && !Character.isWhitespace(value.charAt(p))) p++;
		return p;
	}

	/** The keys the box handles itself: select all, copy, cut, paste, enter, and the caret keys. */
	public boolean keyPressed(KeyEvent event) {
		selecting = event.hasShiftDown();
		if (event.isSelectAll()) {
			cursor = value.length();
			selectCursor = 0;
			return true;
		}
		if (event.isCopy()) {
			Minecraft.getInstance().keyboardHandler.setClipboard(getSelectedText());
			return true;
		}
		if (event.isCut()) {
			Minecraft.getInstance().keyboardHandler.setClipboard(getSelectedText());
			insertText("");
			return true;
		}
		if (event.isPaste()) {
			insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
			return true;
		}
		try {
			switch (event.input()) {
				case 40, 88 -> insertText("\n");
				case 42 -> deleteText(-1);
				case 76 -> deleteText(1);
				case 79 -> seekCursor(Whence.RELATIVE, 1);
				case 80 -> seekCursor(Whence.RELATIVE, -1);
				case 81 -> seekCursorLine(1);
				case 82 -> seekCursorLine(-1);
				case 74 -> seekCursor(Whence.ABSOLUTE, 0);
				case 77 -> seekCursor(Whence.END, 0);
				default -> {
					return false;
				}
			}
			return true;
		} finally {
			selecting = false;
		}
	}

	private boolean overflows(String text) {
		return lineLimit != Integer.MAX_VALUE && wrap(text).size() > lineLimit;
	}

	private List<StringView> wrap(String text) {
		List<StringView> out = new ArrayList<>();
		font.getSplitter().splitLines(text, width, Style.EMPTY, false, (style, start, end) -> out.add(new StringView(start, end)));
		if (text.isEmpty() || text.charAt(text.length() - 1) == '\n') out.add(new StringView(text.length(), text.length()));
		return out;
	}

	private void reflow() {
		lines.clear();
		lines.addAll(wrap(value));
	}

	private void changed() {
		reflow();
		valueListener.accept(value);
	}
}
