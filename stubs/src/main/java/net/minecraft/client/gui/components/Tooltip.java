// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown when the mouse rests on a widget. */
public record Tooltip(Component message) {
	public static Tooltip create(Component message) {
		return new Tooltip(message);
	}
}
