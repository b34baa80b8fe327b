// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** The elements of the in-game HUD, in drawing order. */
public final class HudElementRegistry {
	private static final List<Identifier> ORDER = new ArrayList<>(List.of(VanillaHudElements.CROSSHAIR));
	/** The game's own elements draw nothing in the stand-in. */
	private static final List<HudElement> ELEMENTS = new ArrayList<>(List.of((graphics, delta) -> {
	}));

	private HudElementRegistry() {
	}

	/** The game draws its HUD: every element, in order. */
	public static void extractAll(net.minecraft.client.gui.GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {
		for (HudElement element : List.copyOf(ELEMENTS)) {
			element.extractRenderState(graphics, delta);
		}
	}

	public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
		int at = ORDER.indexOf(after);
		ORDER.add(at + 1, id);
		ELEMENTS.add(at + 1, element);
	}
}
