// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft;

/** The sixteen text colors and the text formats, each with its code after the section sign. */
public enum ChatFormatting {
	BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA),
	DARK_RED('4', 0xAA0000), DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA),
	DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
	RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF),
	OBFUSCATED('k', -1), BOLD('l', -1), STRIKETHROUGH('m', -1), UNDERLINE('n', -1), ITALIC('o', -1), RESET('r', -1);

	private final char code;
	private final int color;

	ChatFormatting(char code, int color) {
		this.code = code;
		this.color = color;
	}

	public char getChar() {
		return code;
	}

	/** The text without its formatting codes (a section sign and a known code letter). */
	public static @org.jspecify.annotations.Nullable String stripFormatting(@org.jspecify.annotations.Nullable String text) {
		return text == null ? null : text.replaceAll("(?i)\u00a7[0-9A-FK-OR]", "");
	}

	public boolean isColor() {
		return color >= 0;
	}

	/** The RGB of a colour, null for a format. */
	public Integer getColor() {
		return color >= 0 ? color : null;
	}

	/** The colour or format of a code letter, either case; null for any other letter. */
	public static ChatFormatting getByCode(char code) {
		char c = Character.toLowerCase(code);
		for (ChatFormatting format : values()) {
			if (format.code == c) return format;
		}
		return null;
	}
}
