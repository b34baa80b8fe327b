package scribe.client.colors;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import scribe.colors.BookColors;
import scribe.config.ScribeConfig;

/// The dye a book screen paints its cover with.
///
/// Keyed weakly by the screen, so a closed screen's entry goes with it.
public final class CoverTints {
	/**
	 * The weak keys do not keep screens alive. WeakHashMap is not thread-safe.
	 */
	private static final Map<Object, Integer> OPENED_WITH = new WeakHashMap<>();

	private CoverTints() { }

	/// Records the dye a screen was opened with.
	public static void remember(Object screen, int color) {
		// A second call for the same screen replaces the earlier dye.
		OPENED_WITH.put(screen, color);
	}

	/// The dye to paint: a held book's current dye, else the remembered one, else undyed.
	public static int dyeOf(Object screen) {
		// A held book is read again on every call, so a change of dye shows at once and any
		// remembered dye is ignored.
		if (screen instanceof HeldBook held)
			return BookColors.of(held.scribe$heldBook());
		// A screen that was never remembered gets the undyed value.
		return OPENED_WITH.getOrDefault(screen, BookColors.DEFAULT);
	}

	/// Whether the config shows the cover tint.
	public static boolean shown() {
		return ScribeConfig.get().tintShown();
	}

	/// Blits the tinted book texture in the given dye.
	public static void paintLeather(GuiGraphicsExtractor graphics, RenderPipeline pipeline, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight, int color) {
		graphics.blit(pipeline, ColorsClient.GUI_BOOK, x, y, u, v, width, height, textureWidth, textureHeight, color);
	}
}
