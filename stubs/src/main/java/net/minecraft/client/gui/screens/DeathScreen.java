// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The screen shown when the player has died. */
public class DeathScreen extends Screen {
	public DeathScreen(Component title) {
		super(title);
	}
}
