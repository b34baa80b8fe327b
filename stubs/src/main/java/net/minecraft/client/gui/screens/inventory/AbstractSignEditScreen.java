// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The screen that edits the text of a sign. */
public abstract class AbstractSignEditScreen extends Screen {
	protected AbstractSignEditScreen(Component title) {
		super(title);
	}
}
