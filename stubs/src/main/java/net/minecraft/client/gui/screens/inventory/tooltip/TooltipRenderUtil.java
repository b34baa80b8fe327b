// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory.tooltip;

public class TooltipRenderUtil {
}
