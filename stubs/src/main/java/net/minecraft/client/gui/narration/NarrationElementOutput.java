// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Where a widget says what it is, for the narrator. */
public interface NarrationElementOutput {
	void add(NarratedElementType type, Component text);
}
