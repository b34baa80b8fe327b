// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

/** The clipboard, held in memory. */
public class KeyboardHandler {
	private String clipboard = "";

	public String getClipboard() {
		return clipboard;
	}

	public void setClipboard(String text) {
		clipboard = text;
	}
}
