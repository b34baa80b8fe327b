// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * The game's font, measuring by the stand-in's fixed rule (see {@link StringSplitter}): every glyph
 * the same width, bold one wider, lines 9 high. It draws nothing.
 */
public class Font {
	public final int lineHeight = 9;
	private final StringSplitter splitter = new StringSplitter();

	/** The glyphs of a font: the stand-in's one font has a glyph for every character, of the fixed width. */
	private GlyphSource getGlyphSource(net.minecraft.network.chat.FontDescription description) {
		GlyphSource.GlyphInfo info = () -> StringSplitter.GLYPH;
		return codepoint -> () -> info;
	}

	public StringSplitter getSplitter() {
		return splitter;
	}

	public int width(String text) {
		return splitter.stringWidth(text);
	}

	public int width(FormattedText text) {
		return splitter.stringWidth(text);
	}

	public int width(FormattedCharSequence text) {
		int[] width = {0};
		text.accept((index, style, codepoint) -> {
			width[0] += StringSplitter.width(style, codepoint);
			return true;
		});
		return width[0];
	}

	/** The text wrapped to the width, each line as it is drawn. */
	public List<FormattedCharSequence> split(FormattedText text, int width) {
		List<FormattedCharSequence> out = new ArrayList<>();
		for (FormattedText line : splitter.splitLines(text, width, Style.EMPTY)) out.add(sequence(line));
		return out;
	}

	/** Styled text as the code points it draws, codes resolved. */
	public static FormattedCharSequence sequence(FormattedText text) {
		return sink -> {
			int[] index = {0};
			return text.visit((style, piece) -> {
				for (int i = 0; i < piece.length(); ) {
					int cp = piece.codePointAt(i);
					if (!sink.accept(index[0]++, style, cp)) return java.util.Optional.of(false);
					i += Character.charCount(cp);
				}
				return java.util.Optional.<Boolean>empty();
			}, Style.EMPTY).isEmpty();
		};
	}

	public String plainSubstrByWidth(String text, int width) {
		return splitter.plainHeadByWidth(text, width, Style.EMPTY);
	}

	public FormattedText substrByWidth(FormattedText text, int width) {
		return splitter.headByWidth(text, width, Style.EMPTY);
	}
}
