// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;

/** The keyboard: the clipboard, held in memory, and keys pressed with no screen open. */
public class KeyboardHandler {
	private final Minecraft minecraft;
	private String clipboard = "";

	public KeyboardHandler(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public String getClipboard() {
		return clipboard;
	}

	public void setClipboard(String text) {
		clipboard = text;
	}

	/** A key pressed (action 1) with no screen open: Escape pauses the game, any other key clicks the mappings bound to it. */
	private void keyPress(long window, int action, KeyEvent event) {
		if (action != 1 || minecraft.gui.screen() != null) {
			return;
		}
		if (event.isEscape()) {
			minecraft.pauseGame(false);
			return;
		}
		for (KeyMapping mapping : minecraft.options.keyMappings()) {
			if (!mapping.isUnbound() && mapping.getKey().value() == event.scancode()) {
				mapping.click();
			}
		}
	}

	/** The window's key callback, as the host's keyboard gives it a key. */
	public void press(KeyEvent event) {
		keyPress(0L, 1, event);
	}
}
