// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import java.util.BitSet;

import org.jspecify.annotations.Nullable;

/** Which characters of a text the chat filter hid: none, all, or some (shown as '#'). */
public final class FilterMask {
	public static final FilterMask FULLY_FILTERED = new FilterMask(new BitSet(0), true);
	public static final FilterMask PASS_THROUGH = new FilterMask(new BitSet(0), false);

	private final BitSet mask;
	private final boolean full;

	private FilterMask(BitSet mask, boolean full) {
		this.mask = mask;
		this.full = full;
	}

	public FilterMask(int length) {
		this(new BitSet(length), false);
	}

	public void setFiltered(int index) {
		mask.set(index);
	}

	/** The text as a filtering player sees it; null when all of it is hidden. */
	public @Nullable String apply(String text) {
		if (full) {
			return null;
		}
		char[] chars = text.toCharArray();
		for (int i = mask.nextSetBit(0); i >= 0 && i < chars.length; i = mask.nextSetBit(i + 1)) {
			chars[i] = '#';
		}
		return new String(chars);
	}

	public boolean isEmpty() {
		return !full && mask.isEmpty();
	}

	public boolean isFullyFiltered() {
		return full;
	}
}
