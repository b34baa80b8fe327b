// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

/** Text rules of the game. */
public final class StringUtil {
	private StringUtil() {
	}

	/** Chat takes every character but the section sign, control characters and delete. */
	public static boolean isAllowedChatCharacter(int c) {
		return c != '\u00a7' && c >= ' ' && c != 127;
	}

	public static boolean isBlank(@org.jspecify.annotations.Nullable String text) {
		return text == null || text.isBlank();
	}

	/** The text with every character chat refuses dropped; newlines kept when asked. */
	public static String filterText(String text, boolean allowLineBreaks) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (isAllowedChatCharacter(c) || allowLineBreaks && c == '\n') out.append(c);
		}
		return out.toString();
	}

	public static boolean endsWithNewLine(String text) {
		return !text.isEmpty() && text.charAt(text.length() - 1) == '\n';
	}
}
