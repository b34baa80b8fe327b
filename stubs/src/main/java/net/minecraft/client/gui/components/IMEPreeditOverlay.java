// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.input.PreeditEvent;

/** Text an input method is composing, shown at the caret. */
public class IMEPreeditOverlay {
	private final PreeditEvent event;
	private int x;
	private int y;

	public IMEPreeditOverlay(PreeditEvent event, Font font, int lineHeight) {
		this.event = event;
	}

	public void updateInputPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
