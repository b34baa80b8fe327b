// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.navigation;

/** A rectangle of the screen. */
public record ScreenRectangle(int left, int top, int width, int height) {
}
