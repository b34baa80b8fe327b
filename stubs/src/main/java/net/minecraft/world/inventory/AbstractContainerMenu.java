// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/** A screen's server side: the container behind it, by its id, and the buttons a client presses. */
public abstract class AbstractContainerMenu {
	public final int containerId;

	protected AbstractContainerMenu(int containerId) {
		this.containerId = containerId;
	}

	/** Whether the player may still use it (near enough, the block still there). */
	public abstract boolean stillValid(Player player);

	/** A button the client pressed; true when it did something. */
	public boolean clickMenuButton(Player player, int id) {
		return false;
	}

	/** Sends what changed to the client that has it open. */
	public void broadcastChanges() {
	}

	/** The player closed it. */
	public void removed(Player player) {
	}
}
