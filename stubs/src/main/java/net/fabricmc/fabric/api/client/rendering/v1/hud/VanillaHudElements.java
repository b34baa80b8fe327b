// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/** The ids of the game's own HUD elements. */
public final class VanillaHudElements {
	public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");

	private VanillaHudElements() {
	}
}
