// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

/** What hovering over a piece of text shows. */
public interface HoverEvent {
	/** Shows a text. */
	record ShowText(Component value) implements HoverEvent {
	}
}
