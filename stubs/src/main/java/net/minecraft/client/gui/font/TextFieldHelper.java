// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.font;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * Edits one line of text held elsewhere (a sign's line): a cursor and a selection, typing, deleting, moving, and the
 * clipboard. A change that the text's test refuses (the line would be too wide) is not made.
 */
public class TextFieldHelper {
	private final Supplier<String> getMessage;
	private final Consumer<String> setMessage;
	private final Supplier<String> getClipboard;
	private final Consumer<String> setClipboard;
	private final Predicate<String> stringValidator;
	private int cursorPos;
	private int selectionPos;

	public TextFieldHelper(Supplier<String> getMessage, Consumer<String> setMessage, Supplier<String> getClipboard,
		Consumer<String> setClipboard, Predicate<String> stringValidator) {
		this.getMessage = getMessage;
		this.setMessage = setMessage;
		this.getClipboard = getClipboard;
		this.setClipboard = setClipboard;
		this.stringValidator = stringValidator;
		setCursorToEnd();
	}

	public static Supplier<String> createClipboardGetter(Minecraft minecraft) {
		return minecraft.keyboardHandler::getClipboard;
	}

	public static Consumer<String> createClipboardSetter(Minecraft minecraft) {
		return minecraft.keyboardHandler::setClipboard;
	}

	public int getCursorPos() {
		return cursorPos;
	}

	public int getSelectionPos() {
		return selectionPos;
	}

	public void setCursorPos(int pos) {
		setSelectionRange(pos, pos);
	}

	public void setSelectionRange(int cursor, int selection) {
		int length = getMessage.get().length();
		cursorPos = Math.clamp(cursor, 0, length);
		selectionPos = Math.clamp(selection, 0, length);
	}

	public void setCursorToEnd() {
		setCursorPos(getMessage.get().length());
	}

	public void selectAll() {
		setSelectionRange(getMessage.get().length(), 0);
	}

	private String selected() {
		String text = getMessage.get();
		return text.substring(Math.min(cursorPos, selectionPos), Math.max(cursorPos, selectionPos));
	}

	/** Puts the text in place of the selection, if the result passes the test. */
	public void insertText(String insert) {
		String text = getMessage.get();
		int start = Math.min(cursorPos, selectionPos);
		int end = Math.max(cursorPos, selectionPos);
		String next = text.substring(0, start) + insert + text.substring(end);
		if (stringValidator.test(next)) {
			setMessage.accept(next);
			setCursorPos(start + insert.length());
		}
	}

	public boolean charTyped(CharacterEvent event) {
		if (!event.isAllowedChatCharacter()) {
			return false;
		}
		insertText(event.codepointAsString());
		return true;
	}

	public boolean keyPressed(KeyEvent event) {
		String text = getMessage.get();
		if (event.isSelectAll()) {
			selectAll();
		} else if (event.isCopy()) {
			setClipboard.accept(selected());
		} else if (event.isPaste()) {
			insertText(getClipboard.get());
		} else if (event.isCut()) {
			setClipboard.accept(selected());
			insertText("");
		} else if (event.scancode() == 42) {
			// This delete branch and the next widen an empty selection by one char. Minecraft's
			// TextFieldHelper steps by code points, and by whole words with Ctrl held.
			if (cursorPos == selectionPos && cursorPos > 0) {
				selectionPos = cursorPos - 1;
			}
			insertText("");
		} else if (event.scancode() == 76) {
			if (cursorPos == selectionPos && cursorPos < text.length()) {
				selectionPos = cursorPos + 1;
			}
			insertText("");
		} else if (event.isLeft() || event.isRight()) {
			// The caret moves by one char whatever modifier is held. Minecraft moves by code
			// points, and by words with Ctrl.
			int to = Math.clamp(cursorPos + (event.isLeft() ? -1 : 1), 0, text.length());
			setSelectionRange(to, event.hasShiftDown() ? selectionPos : to);
		} else if (event.scancode() == 74 || event.scancode() == 77) {
			int to = event.scancode() == 74 ? 0 : text.length();
			setSelectionRange(to, event.hasShiftDown() ? selectionPos : to);
		} else {
			return false;
		}
		return true;
	}
}
