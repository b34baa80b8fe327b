package scribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * The page-text rules shared by the editor, the reader and the saved form: the {@code §} code
 * pairs, the layout marks ({@code §#} chapter, {@code §*} contents, {@code §+}/{@code §&} soft
 * page breaks, {@code §/}/{@code §|} inserted row breaks, {@code §_} end of padding), and the
 * flattening of a styled page to legacy codes.
 */
public final class PageText {
	private static final char SECTION = '§';
	private static final String FORMAT_CODES = "0123456789abcdefklmnor";
	private static final String STYLE_CODES = "klmno";
	private static final String MARKERS = "#*=>+&_/|";

	private PageText() {
	}

	/** A chapter title: the page it is on, where its line begins there, and its visible text. */
	public record Heading(int page, int start, String title) {
	}

	/** Every chapter title of the book, in reading order. */
	public static List<Heading> headings(List<String> pages) {
		List<Heading> out = new ArrayList<>();
		for (int page = 0; page < pages.size(); page++) {
			String text = pages.get(page);
			for (int start = 0; start <= text.length(); ) {
				int end = paragraphEnd(text, start);
				if (hasChapterMark(text, start, end)) {
					out.add(new Heading(page, start, strip(decodeText(text.substring(start, end))).trim()));
				}
				start = end + 1;
			}
		}
		return out;
	}

	/** True when the leading code run of the line {@code [start, end)} holds the chapter mark. */
	public static boolean hasChapterMark(String text, int start, int end) {
		for (int i = start; i + 1 < end && isCodeAt(text, i); i += 2) {
			if (text.charAt(i + 1) == '#') return true;
		}
		return false;
	}

	/** True for a generated contents page: its leading code run holds {@code §*}. */
	public static boolean isContentsPage(String page) {
		for (int i = 0; isCodeAt(page, i); i += 2) {
			if (page.charAt(i + 1) == '*') return true;
		}
		return false;
	}

	/** The offset of the newline ending the real line at {@code index}, past inserted breaks. */
	public static int paragraphEnd(String text, int index) {
		for (int i = Math.clamp(index, 0, text.length()); ; i++) {
			int nl = text.indexOf('\n', i);
			if (nl < 0) return text.length();
			if (!isInsertedBreak(text, nl)) return nl;
			i = nl;
		}
	}

	/** {@code §+} (soft break) and {@code §&} (soft break with a newline). */
	public static boolean isPageBreakMark(char c) {
		return c == '+' || c == '&';
	}

	/** {@code §/} (row broken at a space) and {@code §|} (row broken inside a word). */
	public static boolean isBreakMark(char c) {
		return c == '/' || c == '|';
	}

	/** True when the newline at {@code index} was inserted by the saved form, behind {@code §/} or {@code §|}. */
	public static boolean isInsertedBreak(String text, int index) {
		return index >= 2 && index < text.length() && text.charAt(index) == '\n'
				&& isBreakMark(text.charAt(index - 1)) && isCodeAt(text, index - 2);
	}

	/**
	 * The saved form read back: a row break at a space becomes that space again, one inside a
	 * word becomes nothing, and padding spaces with their {@code §_} go. Other codes stay.
	 */
	public static String decodeText(String saved) {
		if (saved.indexOf(SECTION) < 0) return saved;
		StringBuilder out = new StringBuilder(saved.length());
		for (int i = 0; i < saved.length(); i++) {
			if (!isCodeAt(saved, i)) {
				out.append(saved.charAt(i));
				continue;
			}
			char mark = saved.charAt(i + 1);
			if (isBreakMark(mark) && i + 2 < saved.length() && saved.charAt(i + 2) == '\n') {
				if (mark == '/') out.append(' ');
				i += 2;
			} else if (mark == '_') {
				// The padding is the run of spaces written directly before the mark.
				for (int j = i - 1; j >= 0 && saved.charAt(j) == ' ' && out.length() > 0; j--) {
					out.setLength(out.length() - 1);
				}
				i++;
			} else {
				out.append(SECTION).append(mark);
				i++;
			}
		}
		return out.toString();
	}

	/** A format letter (colour, style, reset) or a layout mark. */
	public static boolean isCode(char c) {
		return FORMAT_CODES.indexOf(Character.toLowerCase(c)) >= 0 || MARKERS.indexOf(c) >= 0;
	}

	/** True when the {@code §} at {@code index} is the letter of a code opened just before it. */
	public static boolean hiddenBySectionBefore(String s, int index) {
		int run = 0;
		for (int i = index - 1; i >= 0 && s.charAt(i) == SECTION; i--) run++;
		return (run & 1) == 1;
	}

	/** True when a {@code §x} pair starts at {@code index}. */
	public static boolean isCodeAt(String s, int index) {
		return index >= 0 && index + 1 < s.length() && s.charAt(index) == SECTION && !hiddenBySectionBefore(s, index);
	}

	/** The RGB of a colour code. */
	public static int rgb(char colorCode) {
		ChatFormatting format = ChatFormatting.getByCode(colorCode);
		Integer color = format == null ? null : format.getColor();
		return color == null ? 0 : color;
	}

	/** The visible text: every {@code §x} pair and a trailing lone {@code §} removed. */
	public static String strip(String s) {
		if (s.indexOf(SECTION) < 0) return s;
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == SECTION) i++;
			else out.append(s.charAt(i));
		}
		return out.toString();
	}

	/** A styled page as legacy code text; codes already in its text are kept as they are. */
	public static String toLegacy(FormattedText text) {
		StringBuilder out = new StringBuilder();
		int[] written = {0, 0};
		text.visit((style, string) -> {
			int[] wanted = {colorOf(style), stylesOf(style)};
			if (!string.isEmpty() && (wanted[0] != written[0] || wanted[1] != written[1])) {
				boolean onlyAdds = wanted[0] == written[0] && (written[1] & ~wanted[1]) == 0;
				if (!onlyAdds) out.append(SECTION).append(wanted[0] == 0 ? 'r' : (char) wanted[0]);
				for (int i = 0; i < STYLE_CODES.length(); i++) {
					int bit = 1 << i;
					if ((wanted[1] & bit) != 0 && (!onlyAdds || (written[1] & bit) == 0)) out.append(SECTION).append(STYLE_CODES.charAt(i));
				}
				written[0] = wanted[0];
				written[1] = wanted[1];
			}
			out.append(string);
			// Codes inside the text change what is in force after it.
			for (int i = 0; i + 1 < string.length(); i++) {
				if (string.charAt(i) != SECTION) continue;
				char c = Character.toLowerCase(string.charAt(++i));
				if (c == 'r') { written[0] = 0; written[1] = 0; }
				else if (c <= 'f' && Character.digit(c, 16) >= 0) { written[0] = c; written[1] = 0; }
				else if (STYLE_CODES.indexOf(c) >= 0) written[1] |= 1 << STYLE_CODES.indexOf(c);
			}
			return Optional.empty();
		}, Style.EMPTY);
		return out.toString();
	}

	private static int colorOf(Style style) {
		TextColor color = style.getColor();
		return color == null ? 0 : nearestColorCode(color.getValue());
	}

	private static int stylesOf(Style style) {
		return (style.isObfuscated() ? 1 : 0) | (style.isBold() ? 2 : 0) | (style.isStrikethrough() ? 4 : 0)
				| (style.isUnderlined() ? 8 : 0) | (style.isItalic() ? 16 : 0);
	}

	/** The legacy colour code nearest an RGB value. */
	public static char nearestColorCode(int rgb) {
		char best = 'f';
		long bestDistance = Long.MAX_VALUE;
		for (ChatFormatting format : ChatFormatting.values()) {
			Integer color = format.getColor();
			if (color == null) continue;
			long dr = ((rgb >> 16) & 255) - ((color >> 16) & 255);
			long dg = ((rgb >> 8) & 255) - ((color >> 8) & 255);
			long db = (rgb & 255) - (color & 255);
			long distance = dr * dr + dg * dg + db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = format.getChar();
			}
		}
		return best;
	}
}
