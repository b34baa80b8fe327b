// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components.spectator;

/** The spectator's hotbar menu. */
public class SpectatorGui {
	public boolean isMenuActive() {
		return false;
	}
}
