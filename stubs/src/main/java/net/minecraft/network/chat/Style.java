// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

/** How a piece of text looks and what clicking it does; each change gives a new style. */
public record Style(@Nullable ChatFormatting color, @Nullable Boolean italic, @Nullable ClickEvent clickEvent,
					@Nullable String insertion) {
	public static final Style EMPTY = new Style(null, null, null, null);

	public Style withColor(@Nullable ChatFormatting color) {
		return new Style(color, italic, clickEvent, insertion);
	}

	public Style withItalic(@Nullable Boolean italic) {
		return new Style(color, italic, clickEvent, insertion);
	}

	public Style withClickEvent(@Nullable ClickEvent clickEvent) {
		return new Style(color, italic, clickEvent, insertion);
	}

	public Style withInsertion(@Nullable String insertion) {
		return new Style(color, italic, clickEvent, insertion);
	}

	public @Nullable ClickEvent getClickEvent() {
		return clickEvent;
	}

	public @Nullable String getInsertion() {
		return insertion;
	}

	/** A format colors the text, or switches italics on. */
	public Style applyFormat(ChatFormatting format) {
		return format == ChatFormatting.ITALIC ? withItalic(true) : format.isColor() ? withColor(format) : this;
	}
}
