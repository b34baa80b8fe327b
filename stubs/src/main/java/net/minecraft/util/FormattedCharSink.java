// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Takes one styled code point; false stops the walk. */
@FunctionalInterface
public interface FormattedCharSink {
	boolean accept(int position, Style style, int codepoint);
}
