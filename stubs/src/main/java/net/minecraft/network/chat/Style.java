// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

/**
 * How a piece of text looks and what clicking it does: a colour, the five formats (each unset,
 * on or off), a click event and an insertion. Each change gives a new style.
 */
public record Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic, @Nullable Boolean underlined,
					@Nullable Boolean strikethrough, @Nullable Boolean obfuscated, @Nullable ClickEvent clickEvent,
					@Nullable String insertion) {
	public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

	public @Nullable TextColor getColor() {
		return color;
	}

	public boolean isBold() {
		return bold == Boolean.TRUE;
	}

	public boolean isItalic() {
		return italic == Boolean.TRUE;
	}

	public boolean isUnderlined() {
		return underlined == Boolean.TRUE;
	}

	public boolean isStrikethrough() {
		return strikethrough == Boolean.TRUE;
	}

	public boolean isObfuscated() {
		return obfuscated == Boolean.TRUE;
	}

	public boolean isEmpty() {
		return this.equals(EMPTY);
	}

	public @Nullable ClickEvent getClickEvent() {
		return clickEvent;
	}

	public @Nullable String getInsertion() {
		return insertion;
	}

	public Style withColor(@Nullable TextColor color) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion);
	}

	public Style withColor(@Nullable ChatFormatting color) {
		return withColor(color == null ? null : TextColor.fromLegacyFormat(color));
	}

	public Style withBold(@Nullable Boolean bold) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion);
	}

	public Style withItalic(@Nullable Boolean italic) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion);
	}

	public Style withUnderlined(@Nullable Boolean underlined) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion);
	}

	public Style withClickEvent(@Nullable ClickEvent clickEvent) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion);
	}

	/** The stand-in shows no hover text, so the style keeps none. */
	public Style withHoverEvent(@Nullable HoverEvent hoverEvent) {
		return this;
	}

	public Style withInsertion(@Nullable String insertion) {
		return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, insertion);
	}

	/** A format on top of this style: a colour, a format switched on, or a reset. */
	public Style applyFormat(ChatFormatting format) {
		return switch (format) {
			case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, insertion);
			case BOLD -> withBold(true);
			case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, insertion);
			case UNDERLINE -> new Style(color, bold, italic, true, strikethrough, obfuscated, clickEvent, insertion);
			case ITALIC -> withItalic(true);
			case RESET -> EMPTY;
			default -> withColor(format);
		};
	}

	/** A legacy code as the old text codes work: a colour also switches every format off. */
	public Style applyLegacyFormat(ChatFormatting format) {
		return format.isColor()
				? new Style(TextColor.fromLegacyFormat(format), false, false, false, false, false, clickEvent, insertion)
				: applyFormat(format);
	}

	/** This style, its unset parts taken from {@code parent}. */
	public Style applyTo(Style parent) {
		return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
				underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
				obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent,
				insertion != null ? insertion : parent.insertion);
	}

	public Style withColor(int rgb) {
		return withColor(TextColor.fromRgb(rgb));
	}

	/** The font is not kept: the stand-in has one font, with every glyph. */
	public Style withFont(@Nullable FontDescription font) {
		return this;
	}

	/** The stand-in draws no shadows. */
	public Style withShadowColor(int color) {
		return this;
	}

	public Style withoutShadow() {
		return this;
	}
}
