package scribe.client.compat;

import net.minecraft.client.input.KeyEvent;

import org.jspecify.annotations.Nullable;

import scribe.client.text.Alignment;

/**
 * Keyboard decoding for the text editors.
 *
 * <p>The formatting shortcuts are OS-aware: macOS uses Command, other platforms use Ctrl. The helpers
 * work on raw key events.
 */
public final class TextKeys {
	/**
	 * Static helpers only; never instantiated.
	 */
	private TextKeys() {}

	/** A shortcut combination. Everything else is ordinary typing. */
	public enum Shortcut {
		NONE,
		BOLD, ITALIC, UNDERLINE, STRIKETHROUGH, MAGIC,
		CLEAR,
		ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT,
		/** Ctrl+Alt+1. */
		CHAPTER,
		UNDO, REDO,
		/** Ctrl+S, the save chord. */
		SAVE,
		/** Ctrl+Enter splits the page at the cursor. */
		SPLIT_PAGE;

		/** The legacy code this formatting shortcut produces, 0 when it is not a formatting code. */
		public char code() {
			return switch (this) {
				case BOLD -> 'l';
				case ITALIC -> 'o';
				case UNDERLINE -> 'n';
				case STRIKETHROUGH -> 'm';
				case MAGIC -> 'k';
				case CLEAR -> 'r';
				default -> 0;
			};
		}

		/** The flow this shortcut aligns to, null when it is not an alignment shortcut. */
		public Alignment.@Nullable Mode alignment() {
			return switch (this) {
				case ALIGN_LEFT -> Alignment.Mode.LEFT;
				case ALIGN_CENTER -> Alignment.Mode.CENTER;
				case ALIGN_RIGHT -> Alignment.Mode.RIGHT;
				default -> null;
			};
		}
	}

	public static Shortcut shortcut(KeyEvent e) {
		return shortcut(e, Keys.mac());
	}

	public static Shortcut shortcut(KeyEvent e, boolean mac) {
		// Without the platform's primary modifier nothing is a shortcut, so plain typing is never
		// taken as a command.
		if (!Keys.ctrl(e, mac)) return Shortcut.NONE;
		boolean shift = Keys.shift(e);
		// Ctrl+Enter splits the page at the cursor.
		if (Keys.isEnter(e)) return Shortcut.SPLIT_PAGE;
		// Returning here keeps Ctrl+Alt+letter from ever reaching the letter bindings; Shift also
		// cancels the chapter chord.
		if (Keys.alt(e)) {
			// With Option/Alt held, only the digit 1 is a shortcut.
			return !shift && isDigitOne(e) ? Shortcut.CHAPTER : Shortcut.NONE;
		}
		// Checked ahead of the letter switch, so this chord always clears.
		if (Keys.ctrlBackslash(e, mac)) return Shortcut.CLEAR;
		return switch (e.shortcutKey()) {
			case 'b' -> shift ? Shortcut.NONE : Shortcut.BOLD;
			case 'i' -> shift ? Shortcut.NONE : Shortcut.ITALIC;
			case 'u' -> shift ? Shortcut.NONE : Shortcut.UNDERLINE;
			// Strikethrough is the one style that needs Shift; bare Ctrl+X yields NONE.
			case 'x' -> shift ? Shortcut.STRIKETHROUGH : Shortcut.NONE;
			case 'k' -> shift ? Shortcut.NONE : Shortcut.MAGIC;
			// Alignment, save and redo ignore Shift, so Ctrl+Shift+L still aligns left.
			case 'l' -> Shortcut.ALIGN_LEFT;
			case 'e' -> Shortcut.ALIGN_CENTER;
			case 'r' -> Shortcut.ALIGN_RIGHT;
			case 's' -> Shortcut.SAVE;
			case 'y' -> Shortcut.REDO;
			// Ctrl+Shift+Z is the second redo binding; bare Z undoes.
			case 'z' -> shift ? Shortcut.REDO : Shortcut.UNDO;
			default -> Shortcut.NONE;
		};
	}

	/** The Option/Alt text-entry layer: true while Option/Alt is held. */
	public static boolean mayTypeText(KeyEvent e) {
		// This holds on every platform, not only macOS.
		return Keys.alt(e);
	}

	private static boolean isDigitOne(KeyEvent e) {
		// Either code counts as the digit 1.
		return e.shortcutKey() == '1' || e.input() == 30;
	}

	/**
	 * The caret moves and their deletion twins.
	 *
	 * <p>On macOS, Ctrl moves to the line's or text's ends on caret movement, while Ctrl+Backspace and
	 * Ctrl+Delete are delete-line commands. Option is the layer for word movement and deletion.
	 * Windows/Linux use the common word-based editor model.
	 */
	public enum Caret {
		NONE,
		/** A caret chord with no action. */
		NOTHING,
		CHAR_LEFT, CHAR_RIGHT,
		WORD_LEFT, WORD_RIGHT,
		WORD_END,
		LINE_START, LINE_END,
		LINE_UP, LINE_DOWN,
		TEXT_START, TEXT_END,
		DELETE_CHAR_BACK, DELETE_CHAR_FORWARD,
		DELETE_WORD_BACK, DELETE_WORD_FORWARD,
		DELETE_TO_WORD_END, DELETE_TO_LINE_START, DELETE_TO_LINE_END;

		/**
		 * Both tests depend on declaration order: every DELETE_ constant must stay last, and NONE
		 * and NOTHING must stay before CHAR_LEFT.
		 */
		public boolean deletes() { return ordinal() >= DELETE_CHAR_BACK.ordinal(); }
		public boolean moves() { return ordinal() >= CHAR_LEFT.ordinal() && !deletes(); }
	}

	public static Caret caret(KeyEvent e) {
		return caret(e, Keys.mac());
	}

	public static Caret caret(KeyEvent e, boolean mac) {
		boolean ctrl = Keys.ctrl(e, mac);
		// Option only counts on macOS and only without Command, so Command+Option+arrow acts as
		// Command+arrow.
		boolean option = mac && Keys.alt(e) && !ctrl;
		if (isLeft(e)) {
			return mac
					? (ctrl ? Caret.LINE_START : option ? Caret.WORD_LEFT : Caret.CHAR_LEFT)
					: (ctrl ? Caret.WORD_LEFT : Caret.CHAR_LEFT);
		} else if (isRight(e)) {
			return mac
					? (ctrl ? Caret.LINE_END : option ? Caret.WORD_END : Caret.CHAR_RIGHT)
					: (ctrl ? Caret.WORD_RIGHT : Caret.CHAR_RIGHT);
		} else if (isUp(e)) {
			// Option+Up/Down is left unhandled (NONE) rather than moving a line.
			if (option) return Caret.NONE;
			// Off macOS, Ctrl+Up/Down is NOTHING, a recognised chord that does nothing.
			return ctrl ? (mac ? Caret.TEXT_START : Caret.NOTHING) : Caret.LINE_UP;
		} else if (isDown(e)) {
			if (option) return Caret.NONE;
			return ctrl ? (mac ? Caret.TEXT_END : Caret.NOTHING) : Caret.LINE_DOWN;
		} else if (isHome(e)) {
			// Home and End ignore the platform: Ctrl+Home goes to the text start everywhere.
			return ctrl ? Caret.TEXT_START : Caret.LINE_START;
		} else if (isEnd(e)) {
			return ctrl ? Caret.TEXT_END : Caret.LINE_END;
		} else if (isBackspace(e)) {
			if (mac) {
				return ctrl ? Caret.DELETE_TO_LINE_START
						: (option ? Caret.DELETE_WORD_BACK : Caret.DELETE_CHAR_BACK);
			}
			return ctrl ? Caret.DELETE_WORD_BACK : Caret.DELETE_CHAR_BACK;
		} else if (isDelete(e)) {
			if (mac) {
				return ctrl ? Caret.DELETE_TO_LINE_END
						: (option ? Caret.DELETE_TO_WORD_END : Caret.DELETE_CHAR_FORWARD);
			}
			return ctrl ? Caret.DELETE_WORD_FORWARD : Caret.DELETE_CHAR_FORWARD;
		}
		return Caret.NONE;
	}

	/**
	 * True for the macOS caret chords held with Command or Option, other than Home and End.
	 */
	public static boolean macOwnKey(KeyEvent e, boolean mac) {
		Caret caret = caret(e, mac);
		// Keys.ctrl is asked with mac forced true, but the mac flag already gates the whole
		// result. NONE and NOTHING never count.
		return mac && caret != Caret.NONE && caret != Caret.NOTHING
				&& (Keys.ctrl(e, true) || Keys.alt(e))
				&& !isHome(e) && !isEnd(e);
	}

	// Each key matches by its input code or by its shortcut key code.
	static boolean isLeft(KeyEvent e) { return e.input() == 80 || e.shortcutKey() == 1073741904; }
	static boolean isRight(KeyEvent e) { return e.input() == 79 || e.shortcutKey() == 1073741903; }
	static boolean isUp(KeyEvent e) { return e.input() == 82 || e.shortcutKey() == 1073741906; }
	static boolean isDown(KeyEvent e) { return e.input() == 81 || e.shortcutKey() == 1073741905; }
	static boolean isHome(KeyEvent e) { return e.input() == 74 || e.shortcutKey() == 1073741898; }
	static boolean isEnd(KeyEvent e) { return e.input() == 77 || e.shortcutKey() == 1073741901; }
	static boolean isBackspace(KeyEvent e) { return e.input() == 42 || e.shortcutKey() == 8; }
	static boolean isDelete(KeyEvent e) { return e.input() == 76
			|| e.shortcutKey() == 127; }

	// Word boundaries: a word is a maximal run of non-whitespace.

	/** End of the word at or after {@code from}: skip whitespace, then past the word. */
	public static int wordEnd(String s, int from) {
		// An out-of-range from is clamped into [0, length]. For "ab  cd": from 2 skips the spaces
		// to 4 and returns 6; from 1 returns 2.
		int p = Math.clamp(from, 0, s.length());
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
		while (p < s.length() && !Character.isWhitespace(s.charAt(p))) p++;
		return p;
	}

	/** Start of the next word at or after {@code from}: skip the current word, then the whitespace. */
	public static int nextWordStart(String s, int from) {
		// For "ab  cd" from 1: skips "b" to 2, then the spaces, and returns 4.
		int p = Math.clamp(from, 0, s.length());
		while (p < s.length() && !Character.isWhitespace(s.charAt(p))) p++;
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
		return p;
	}

	/** Start of the word at or before {@code from}: step back over whitespace, then to the word's head. */
	public static int wordStart(String s, int from) {
		// Looks at the char left of p. For "ab  cd" from 4: steps back over the spaces to 2, then
		// back to 0.
		int p = Math.clamp(from, 0, s.length());
		while (p > 0 && Character.isWhitespace(s.charAt(p - 1))) p--;
		while (p > 0 && !Character.isWhitespace(s.charAt(p - 1))) p--;
		return p;
	}
}
