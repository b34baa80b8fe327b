// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

/**
 * Measures and wraps text by the stand-in's fixed rule: every glyph is {@link #GLYPH} wide, one more
 * when bold. {@code §x} codes take no room and change the style (a reset returns to the style the
 * text began with). Lines break at the last space that fits (the space is dropped), else before the
 * glyph that does not fit, and always at a newline.
 */
public class StringSplitter {
	public static final int GLYPH = 6;

	/** One glyph: where it is in the text it came from, its style and its code point. */
	record Glyph(int index, Style style, int codepoint) {
	}

	public interface LinePosConsumer {
		void accept(Style style, int start, int end);
	}

	public static int width(Style style, int codepoint) {
		return style.isBold() ? GLYPH + 1 : GLYPH;
	}

	/** The glyphs of a text with codes in it, indices into that text. */
	static List<Glyph> glyphs(String text, Style base) {
		List<Glyph> out = new ArrayList<>();
		Style style = base;
		for (int i = 0; i < text.length(); ) {
			char c = text.charAt(i);
			if (c == '\u00a7') {
				if (i + 1 < text.length()) {
					ChatFormatting format = ChatFormatting.getByCode(text.charAt(i + 1));
					if (format != null) style = format == ChatFormatting.RESET ? base : style.applyLegacyFormat(format);
				}
				i += 2;
				continue;
			}
			int cp = text.codePointAt(i);
			out.add(new Glyph(i, style, cp));
			i += Character.charCount(cp);
		}
		return out;
	}

	/** The glyphs of styled text, indices into its plain string (the pieces joined). */
	static List<Glyph> glyphs(FormattedText text, Style base) {
		List<Glyph> out = new ArrayList<>();
		int[] offset = {0};
		text.visit((style, piece) -> {
			for (Glyph g : glyphs(piece, style)) out.add(new Glyph(offset[0] + g.index(), g.style(), g.codepoint()));
			offset[0] += piece.length();
			return Optional.empty();
		}, base);
		return out;
	}

	static int width(List<Glyph> glyphs) {
		int width = 0;
		for (Glyph g : glyphs) width += width(g.style(), g.codepoint());
		return width;
	}

	public int stringWidth(String text) {
		return width(glyphs(text, Style.EMPTY));
	}

	public int stringWidth(FormattedText text) {
		return width(glyphs(text, Style.EMPTY));
	}

	/** The end of the line starting at glyph {@code from}: the glyph index where it breaks, or -1 when the rest fits. */
	private static int breakAt(List<Glyph> glyphs, int from, int maxWidth) {
		int width = 0;
		int lastSpace = -1;
		for (int g = from; g < glyphs.size(); g++) {
			Glyph glyph = glyphs.get(g);
			if (glyph.codepoint() == '\n') return g;
			if (glyph.codepoint() == ' ') lastSpace = g;
			width += width(glyph.style(), glyph.codepoint());
			// A line holds at least one glyph.
			if (g > from && width > maxWidth) return lastSpace >= 0 ? lastSpace : g;
		}
		return -1;
	}

	/** Each line as {@code [start, end)} of the text, with the style at its start. */
	public void splitLines(String text, int maxWidth, Style style, boolean withNewLines, LinePosConsumer out) {
		List<Glyph> glyphs = glyphs(text, style);
		int start = 0;
		Style lineStyle = style;
		for (int g = 0; g < glyphs.size(); ) {
			int at = breakAt(glyphs, g, maxWidth);
			if (at < 0) break;
			Glyph split = glyphs.get(at);
			boolean dropped = split.codepoint() == '\n' || split.codepoint() == ' ';
			int next = dropped ? split.index() + 1 : split.index();
			out.accept(lineStyle, start, withNewLines ? next : split.index());
			start = next;
			g = dropped ? at + 1 : at;
			lineStyle = split.style();
		}
		if (start < text.length()) out.accept(lineStyle, start, text.length());
	}

	public List<FormattedText> splitLines(String text, int maxWidth, Style style) {
		List<FormattedText> out = new ArrayList<>();
		splitLines(text, maxWidth, style, false, (lineStyle, start, end) -> out.add(FormattedText.of(text.substring(start, end), lineStyle)));
		return out;
	}

	/** Styled text wrapped into lines, each line its pieces with their styles (codes resolved). */
	public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
		List<Glyph> glyphs = glyphs(text, style);
		List<FormattedText> out = new ArrayList<>();
		for (int g = 0; g < glyphs.size(); ) {
			int at = breakAt(glyphs, g, maxWidth);
			int end = at < 0 ? glyphs.size() : at;
			out.add(runs(glyphs.subList(g, end)));
			if (at < 0) break;
			int cp = glyphs.get(at).codepoint();
			g = cp == '\n' || cp == ' ' ? at + 1 : at;
		}
		return out;
	}

	static FormattedText runs(List<Glyph> glyphs) {
		List<FormattedText> parts = new ArrayList<>();
		StringBuilder run = new StringBuilder();
		Style style = null;
		for (Glyph g : glyphs) {
			if (style != null && !g.style().equals(style)) {
				parts.add(FormattedText.of(run.toString(), style));
				run.setLength(0);
			}
			style = g.style();
			run.appendCodePoint(g.codepoint());
		}
		if (style != null) parts.add(FormattedText.of(run.toString(), style));
		return FormattedText.composite(parts);
	}

	/** How much of the text's start fits the width, as a length of the text. */
	public int plainIndexAtWidth(String text, int maxWidth, Style style) {
		int width = 0;
		for (Glyph g : glyphs(text, style)) {
			width += width(g.style(), g.codepoint());
			if (width > maxWidth) return g.index();
		}
		return text.length();
	}

	public String plainHeadByWidth(String text, int maxWidth, Style style) {
		return text.substring(0, plainIndexAtWidth(text, maxWidth, style));
	}

	/** The start of the styled text that fits the width. */
	public FormattedText headByWidth(FormattedText text, int maxWidth, Style style) {
		// As the game does: each piece is cut from its own string, so the codes in it stay; all of it fitting gives the text back.
		List<FormattedText> head = new ArrayList<>();
		int[] left = {maxWidth};
		return text.<FormattedText>visit((pieceStyle, piece) -> {
			int end = plainIndexAtWidth(piece, left[0], pieceStyle);
			if (end < piece.length()) {
				if (end > 0) head.add(FormattedText.of(piece.substring(0, end), pieceStyle));
				return Optional.of(FormattedText.composite(head));
			}
			left[0] -= width(glyphs(piece, pieceStyle));
			if (!piece.isEmpty()) head.add(FormattedText.of(piece, pieceStyle));
			return Optional.empty();
		}, style).orElse(text);
	}

	/**
	 * Where the caret lands after moving {@code direction} words (negative: back) from
	 * {@code cursor}; words are split by spaces, and {@code skipSpaces} also passes the spaces
	 * next to the word.
	 */
	public static int getWordPosition(String text, int direction, int cursor, boolean skipSpaces) {
		int p = cursor;
		for (int step = 0; step < Math.abs(direction); step++) {
			if (direction < 0) {
				while (skipSpaces && p > 0 && text.charAt(p - 1) == ' ') p--;
				while (p > 0 && text.charAt(p - 1) != ' ') p--;
			} else {
				int space = text.indexOf(' ', p);
				p = space < 0 ? text.length() : space;
				while (skipSpaces && p < text.length() && text.charAt(p) == ' ') p++;
			}
		}
		return p;
	}
}
