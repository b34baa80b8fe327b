// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

/**
 * One completion: {@code text} replaces the input from {@code start} to {@code end}; the tooltip
 * may be null.
 */
public record Suggestion(int start, int end, String text, Message tooltip) {
	public String getText() {
		return text;
	}

	public Message getTooltip() {
		return tooltip;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/** The input with this suggestion put in. */
	public String apply(String input) {
		return input.substring(0, start) + text + input.substring(Math.min(end, input.length()));
	}
}
