package scribe.client.mixin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GlyphSource;
import net.minecraft.network.chat.FontDescription;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the font's glyph-source lookup for a font description.
 */
@Mixin(Font.class)
public interface FontAccessor {
	/**
	 * Invokes the font's private lookup, returning the glyph source for one font description.
	 */
	@Invoker("getGlyphSource")
	GlyphSource scribe$glyphs(FontDescription description);
}
