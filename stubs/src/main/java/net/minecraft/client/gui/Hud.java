// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.spectator.SpectatorGui;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The in-game HUD's state: health shown, the held item's name, the overlay message. */
public class Hud {
	private int displayHealth;
	private int toolHighlightTimer;
	private ItemStack lastToolHighlight = ItemStack.EMPTY;
	private @Nullable Component overlayMessageString;
	private int overlayMessageTime;
	private final SpectatorGui spectatorGui = new SpectatorGui();

	public SpectatorGui getSpectatorGui() {
		return spectatorGui;
	}

	/** The message shown over the hotbar for a while. */
	public void setOverlayMessage(Component message) {
		overlayMessageString = message;
		overlayMessageTime = 60;
	}

	public @Nullable Component overlayMessage() {
		return overlayMessageString;
	}
}
