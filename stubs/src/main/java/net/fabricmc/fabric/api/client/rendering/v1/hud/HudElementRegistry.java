// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** The elements of the in-game HUD, in drawing order. */
public final class HudElementRegistry {
	private static final List<Identifier> ORDER = new ArrayList<>();
	private static final List<HudElement> ELEMENTS = new ArrayList<>();

	private HudElementRegistry() {
	}

	public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
		int at = ORDER.indexOf(after);
		ORDER.add(at + 1, id);
		ELEMENTS.add(at + 1, element);
	}
}
