// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

/** Where a caret seek counts from. */
public enum Whence {
	ABSOLUTE, RELATIVE, END
}
