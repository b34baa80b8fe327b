// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol.game;

/** The client closed the menu. */
public record ServerboundContainerClosePacket(int containerId) implements net.minecraft.network.protocol.Packet<net.minecraft.server.network.ServerGamePacketListenerImpl> {
}
