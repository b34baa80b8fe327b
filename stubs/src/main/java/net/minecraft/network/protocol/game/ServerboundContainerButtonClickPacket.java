// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol.game;

/** A button pressed on an open menu's screen. */
public record ServerboundContainerButtonClickPacket(int containerId, int buttonId) {
}
