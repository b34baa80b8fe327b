// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/** Takes lines of text at their places: to draw them, or to find what lies under the mouse. */
public interface ActiveTextCollector {
	void accept(int x, int y, FormattedCharSequence text);

	Parameters defaultParameters();

	record Parameters(@Nullable ScreenRectangle scissor) {
	}

	/** Finds the style of the character under a point, for a click on text. */
	class ClickableStyleFinder implements ActiveTextCollector {
		private final Font font;
		private final int x;
		private final int y;
		private @Nullable Style result;

		public ClickableStyleFinder(Font font, int x, int y) {
			this.font = font;
			this.x = x;
			this.y = y;
		}

		@Override
		public void accept(int left, int top, FormattedCharSequence text) {
			if (y < top || y >= top + font.lineHeight || x < left) {
				return;
			}
			int[] at = {left};
			text.accept((index, style, codepoint) -> {
				at[0] += StringSplitter.width(style, codepoint);
				if (x < at[0]) {
					result = style;
					return false;
				}
				return true;
			});
		}

		@Override
		public Parameters defaultParameters() {
			return new Parameters(null);
		}

		public @Nullable Style result() {
			return result;
		}
	}
}
