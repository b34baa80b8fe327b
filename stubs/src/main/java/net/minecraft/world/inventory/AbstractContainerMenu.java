// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/** A screen's server side: the container behind it, by its id, and the buttons a client presses. */
public abstract class AbstractContainerMenu {
	private final @Nullable MenuType<?> menuType;
	public final int containerId;
	/** How often the menu sent its slots to the client (stand-in: there is no client copy). */
	private int broadcasts;

	protected AbstractContainerMenu(int containerId) {
		this(null, containerId);
	}

	protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public @Nullable MenuType<?> getType() {
		return menuType;
	}

	/** Whether the player may still use it (near enough, the block still there). */
	public abstract boolean stillValid(Player player);

	/** A button the client pressed; true when it did something. */
	public boolean clickMenuButton(Player player, int id) {
		return false;
	}

	/** Sends what changed to the client that has it open. */
	public void broadcastChanges() {
		broadcasts++;
	}

	/** How often it sent its changes. */
	public int broadcasts() {
		return broadcasts;
	}

	/** The player closed it. */
	public void removed(Player player) {
	}

	private final java.util.List<ContainerListener> listeners = new java.util.ArrayList<>();

	/** A client screen listens to the menu's slots and data. */
	public void addSlotListener(ContainerListener listener) {
		listeners.add(listener);
	}

	public void removeSlotListener(ContainerListener listener) {
		listeners.remove(listener);
	}

	/** The listeners, as a menu tells them of changes. */
	protected java.util.List<ContainerListener> slotListeners() {
		return java.util.List.copyOf(listeners);
	}
}
