// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;

/** The sign screen's done: the four lines of one side of a sign, as typed. */
public record ServerboundSignUpdatePacket(BlockPos getPos, boolean isFrontText, String[] getLines) implements net.minecraft.network.protocol.Packet<net.minecraft.server.network.ServerGamePacketListenerImpl> {
}
