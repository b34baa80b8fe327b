// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.GameType;

/** The client's side of the game mode: it sends menu button presses to the server. */
public class MultiPlayerGameMode {
	private final Minecraft minecraft;
	private GameType mode = GameType.SURVIVAL;

	public MultiPlayerGameMode(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public GameType getPlayerMode() {
		return mode;
	}

	public boolean hasExperience() {
		return mode.isSurvival();
	}

	/** A button of the open menu pressed: the server's menu hears it. */
	public void handleInventoryButtonClick(int containerId, int button) {
		if (minecraft.getConnection() != null) {
			minecraft.getConnection().clickMenuButton(containerId, button);
		}
	}
}
