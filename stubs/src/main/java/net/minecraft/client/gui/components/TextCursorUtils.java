// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The blinking caret of text fields. */
public final class TextCursorUtils {
	private TextCursorUtils() {
	}

	/** The caret shows for 300 ms of every 600 ms since focus. */
	public static boolean isCursorVisible(long millisSinceFocus) {
		return millisSinceFocus / 300 % 2 == 0;
	}

	public static void extractInsertCursor(GuiGraphicsExtractor graphics, int x, int y, int color, int height) {
		graphics.fill(x, y - 1, x + 1, y + height - 1, color);
	}

	public static void extractAppendCursor(GuiGraphicsExtractor graphics, Font font, int x, int y, int color, boolean shadow) {
	}
}
