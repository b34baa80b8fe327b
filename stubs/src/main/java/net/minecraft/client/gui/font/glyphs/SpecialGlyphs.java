// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.font.glyphs;

import net.minecraft.client.gui.GlyphSource;

/** The glyphs every font has: the box drawn for a missing character, and plain white. */
public enum SpecialGlyphs implements GlyphSource.GlyphInfo {
	WHITE, MISSING;

	@Override
	public float getAdvance() {
		return 6.0F;
	}
}
