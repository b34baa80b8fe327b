/*
 * A single-line text model with a length cap, where the value and cursor are UTF-16 indices into
 * one string. Typing, paste and deletions all go through change, which enforces the cap and the
 * filter and calls the responder only on a real change; setValue skips both checks and the
 * responder. Every edit or caret move resets focusTime, so the caret blink restarts. setFocused
 * reports focus changes to the client's text input manager, and render draws the hint or a
 * horizontally scrolled value with the caret.
 */
package scribe.client.widget;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.TextCursorUtils;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.StringUtil;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

import scribe.client.compat.Keys;
import scribe.client.compat.TextKeys;

/**
 * A single-line text field drawn as plain text, with a bar caret and a hint where empty.
 * Just enough of the classic {@code EditBox} to take typing and show it.
 */
public final class InlineField {
	private final int maxLength;
	private String value = "";
	private int cursor;
	private boolean focused;
	private long focusTime = Util.getMillis();
	private Consumer<String> responder = value -> {};
	private Predicate<String> filter = value -> true;

	public InlineField(int maxLength) {
		this.maxLength = maxLength;
	}

	public String value() {
		return this.value;
	}

	public void setValue(String value) {
		if (value.length() > this.maxLength) {
			int end = this.maxLength;
			// Cutting between a surrogate pair would leave half a character: with maxLength 3 and
			// "ab" plus a two-char pair, end drops to 2 and the result is "ab".
			if (end > 0 && Character.isHighSurrogate(value.charAt(end - 1))
					&& Character.isLowSurrogate(value.charAt(end))) end--;
			value = value.substring(0, end);
		}
		this.value = value;
		// The cursor goes to the end, and the blink timer is left alone.
		this.cursor = value.length();
	}

	public InlineField responder(Consumer<String> responder) {
		this.responder = responder;
		return this;
	}

	public InlineField filter(Predicate<String> filter) {
		this.filter = filter;
		return this;
	}

	public int cursor() {
		return this.cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = Math.clamp(cursor, 0, this.value.length());
		this.focusTime = Util.getMillis();
	}

	public boolean focused() {
		return this.focused;
	}

	/** Whether the caret should be drawn this instant, for a line that flashes. */
	public boolean caretVisible() {
		return this.focused && TextCursorUtils.isCursorVisible(Util.getMillis() - this.focusTime);
	}

	public void setFocused(boolean focused) {
		boolean was = this.focused;
		// The blink restarts only on a real gain of focus, not when focus is set again while
		// already held.
		if (focused && !was) this.focusTime = Util.getMillis();
		this.focused = focused;
		Minecraft minecraft = Minecraft.getInstance();
		// The field's own focus flag is updated even when there is no client instance.
		if (minecraft == null) return;
		if (focused) minecraft.textInputManager().onTextInputFocusChange(this, true);
		else if (was) {
			minecraft.textInputManager().onTextInputFocusChange(this, false);
			giveTextInputBack(minecraft);
		}
	}

	/**
	 * Once focus leaves the field, hands text input back to the screen's focused element that
	 * captures input, or else to a sign edit screen.
	 */
	private static void giveTextInputBack(Minecraft minecraft) {
		Screen screen = minecraft.gui.screen();
		if (screen == null) return;
		// The hand-back is deferred, and the check below drops it if the screen changed before it
		// ran.
		minecraft.schedule(() -> {
			if (minecraft.gui.screen() != screen) return;
			GuiEventListener focusedElement = screen.getFocused();
			if (focusedElement != null && focusedElement.capturesInput()) minecraft.onTextInputFocusChange(focusedElement, true);
			else if (screen instanceof AbstractSignEditScreen) minecraft.textInputManager().startTextInput(screen);
		});
	}

	private void change(String newValue, int newCursor) {
		// A too-long or filtered-out value is dropped silently, leaving value and cursor as they
		// were.
		if (newValue.length() <= this.maxLength && this.filter.test(newValue)) {
			boolean changed = !newValue.equals(this.value);
			this.value = newValue;
			this.cursor = Math.clamp(newCursor, 0, newValue.length());
			this.focusTime = Util.getMillis();
			// The responder runs only when the text actually changed, not on every caret motion.
			if (changed) this.responder.accept(newValue);
		}
	}

	/** Inserts text at the cursor, dropping newlines and characters not allowed in chat. */
	public void insert(String text) {
		StringBuilder clean = new StringBuilder();
		text.codePoints().filter(cp -> cp != '\n' && cp != '\r' && StringUtil.isAllowedChatCharacter(cp)).forEach(clean::appendCodePoint);
		String add = clean.toString();
		// For example, with maxLength 10, an 8-char value and a paste of "hello", room is 2 and
		// only "he" is inserted; Math.max keeps a negative room from reaching substring.
		int room = this.maxLength - this.value.length();
		if (add.length() > room) {
			add = add.substring(0, Math.max(0, room));
			// A trailing high surrogate would be half a character, so it is removed too.
			if (!add.isEmpty() && Character.isHighSurrogate(add.charAt(add.length() - 1)))
				add = add.substring(0, add.length() - 1);
		}
		// The caret lands just after the inserted text, and the filter may still reject the whole
		// edit.
		change(this.value.substring(0, this.cursor) + add + this.value.substring(this.cursor), this.cursor + add.length());
	}

	public boolean keyPressed(KeyEvent event) {
		return keyPressed(event, Keys.mac());
	}

	public boolean keyPressed(KeyEvent event, boolean mac) {
		// Keys are left for other handlers while unfocused.
		if (!this.focused) return false;
		if (event.isPaste()) {
			Minecraft minecraft = Minecraft.getInstance();
			// Paste is consumed even when there is no client to read the clipboard from.
			if (minecraft != null) insert(minecraft.keyboardHandler.getClipboard());
			return true;
		}
		// No selection model, so select-all simply leaves the caret at the end.
		if (event.isSelectAll()) {
			this.cursor = this.value.length();
			return true;
		}
		String v = this.value;
		int c = this.cursor;
		switch (TextKeys.caret(event, mac)) {
			// offsetByCodePoints steps over a whole surrogate pair, so the caret never stops
			// inside one.
			case CHAR_LEFT -> moveTo(c > 0 ? v.offsetByCodePoints(c, -1) : 0);
			case CHAR_RIGHT -> moveTo(c < v.length() ? v.offsetByCodePoints(c, 1) : v.length());
			case WORD_LEFT -> moveTo(TextKeys.wordStart(v, c));
			case WORD_RIGHT -> moveTo(TextKeys.nextWordStart(v, c));
			case WORD_END -> moveTo(TextKeys.wordEnd(v, c));
			case LINE_START, TEXT_START -> moveTo(0);
			case LINE_END, TEXT_END -> moveTo(v.length());
			case DELETE_CHAR_BACK -> delete(c > 0 ? v.offsetByCodePoints(c, -1) : c, c);
			case DELETE_CHAR_FORWARD -> delete(c, c < v.length() ? v.offsetByCodePoints(c, 1) : c);
			case DELETE_WORD_BACK -> delete(TextKeys.wordStart(v, c), c);
			case DELETE_WORD_FORWARD -> delete(c, TextKeys.nextWordStart(v, c));
			case DELETE_TO_WORD_END -> delete(c, TextKeys.wordEnd(v, c));
			case DELETE_TO_LINE_START -> delete(0, c);
			case DELETE_TO_LINE_END -> delete(c, v.length());
			// Keys with no caret meaning are not consumed.
			default -> { return false; }
		}
		return true;
	}

	private void moveTo(int cursor) {
		this.cursor = Math.clamp(cursor, 0, this.value.length());
		this.focusTime = Util.getMillis();
	}

	private void delete(int from, int to) {
		// An empty range does nothing, so the responder and blink timer are untouched.
		if (from < to) change(this.value.substring(0, from) + this.value.substring(to), from);
	}

	public boolean charTyped(CharacterEvent event) {
		if (this.focused && event.isAllowedChatCharacter()) {
			insert(event.codepointAsString());
			return true;
		}
		return false;
	}

	/**
	 * Draws the hint or value at the top left of the box with a caret, scrolled so the cursor
	 * stays in view.
	 */
	public void render(GuiGraphicsExtractor graphics, Font font, int x, int y, int width,
					   int color, @Nullable String hint, int hintColor) {
		// The hint stands alone only when unfocused; a focused empty field falls through and gets
		// the hint plus a caret.
		if (this.value.isEmpty() && hint != null && !this.focused) {
			graphics.text(font, font.plainSubstrByWidth(hint, width), x, y, hintColor, false);
			return;
		}
		String before = this.value.substring(0, this.cursor);
		int start = 0;
		// Code points are dropped from the left until the text up to the cursor fits within width
		// minus 2, leaving room for the caret bar.
		while (font.width(this.value.substring(start, this.cursor)) > width - 2 && start < this.cursor)
			start = this.value.offsetByCodePoints(start, 1);
		String shown = font.plainSubstrByWidth(this.value.substring(start), width);
		if (this.value.isEmpty() && hint != null) graphics.text(font, font.plainSubstrByWidth(hint, width), x, y, hintColor, false);
		graphics.text(font, shown, x, y, color, false);
		if (this.focused && TextCursorUtils.isCursorVisible(Util.getMillis() - this.focusTime)) {
			// The caret is measured from the scroll start, so it sits at the cursor's place in the
			// shown text.
			int caretX = x + font.width(before.substring(Math.min(start, before.length())));
			// The bar is one pixel wide and runs from a pixel above the text to y + 9.
			graphics.fill(caretX, y - 1, caretX + 1, y + 9, color);
		}
	}
}
