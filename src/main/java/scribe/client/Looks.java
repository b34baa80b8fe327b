package scribe.client;

import net.minecraft.client.Minecraft;

import scribe.client.colors.WrittenBookGlint;
import scribe.config.ScribeConfig;

/**
 * Client looks that follow switches in the {@link ScribeConfig}.
 */
public final class Looks {
	/** The shelf colour switch last applied, to skip the re-render when it hasn't changed. */
	private static boolean shelfColors = true;
	/** The glint switch last applied, to skip the reload when it hasn't changed. */
	private static boolean neutralGlint = true;

	private Looks() {
	}

	public static void init() {
		var config = ScribeConfig.get();
		// Seeded from the config, so the first apply acts only on a change made after init.
		shelfColors = config.shelfColorsShown();
		neutralGlint = config.neutralGlintShown();
		// apply runs on the client thread, since it touches the level renderer and reloads the
		// glint.
		ScribeConfig.onReload(() -> Minecraft.getInstance().execute(Looks::apply));
	}

	/** Whether the cover designer is switched on and cover designs are available. */
	public static boolean coverDesigner() {
		return ScribeConfig.get().designerShown() && BookNet.coverDesigns();
	}

	/** Whether closed books are switched on and closed lecterns are available. */
	public static boolean closedBooks() {
		return ScribeConfig.get().closedBooksShown() && BookNet.closedLecterns();
	}

	/** Applies any look the config now disagrees with the client about, to its renderers and caches. */
	public static void apply() {
		var minecraft = Minecraft.getInstance();
		var config = ScribeConfig.get();
		if (config.shelfColorsShown() != shelfColors) {
			shelfColors = config.shelfColorsShown();
			// The switch is recorded even with no level loaded, when nothing needs re-rendering.
			if (minecraft.level != null) minecraft.levelExtractor.allChanged();
		}
		if (config.neutralGlintShown() != neutralGlint) {
			neutralGlint = config.neutralGlintShown();
			// Reloaded whether the switch went on or off.
			WrittenBookGlint.load(minecraft);
		}
	}
}
