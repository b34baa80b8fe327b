// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

/** Text as a run of styled code points, as it is drawn. */
@FunctionalInterface
public interface FormattedCharSequence {
	FormattedCharSequence EMPTY = sink -> true;

	/** Hands each code point to the sink; false when the sink stopped the walk. */
	boolean accept(FormattedCharSink sink);
}
