// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.network;

import net.minecraft.network.chat.FilterMask;

import org.jspecify.annotations.Nullable;

/** A text a player sent, with what the chat filter hid of it. */
public record FilteredText(String raw, FilterMask mask) {
	public static FilteredText passThrough(String raw) {
		return new FilteredText(raw, FilterMask.PASS_THROUGH);
	}

	public @Nullable String filtered() {
		return mask.apply(raw);
	}

	public String filteredOrEmpty() {
		String filtered = filtered();
		return filtered != null ? filtered : "";
	}

	public boolean isFiltered() {
		return !mask.isEmpty();
	}
}
