// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui;

/** The glyphs of one font. */
public interface GlyphSource {
	BakedGlyph getGlyph(int codepoint);

	/** A glyph ready to draw. */
	interface BakedGlyph {
		GlyphInfo info();
	}

	/** How wide a glyph is. */
	interface GlyphInfo {
		float getAdvance();
	}
}
