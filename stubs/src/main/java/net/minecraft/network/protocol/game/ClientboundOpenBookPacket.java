// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol.game;

import net.minecraft.world.InteractionHand;

/** The server tells the client to open the written book in a hand. */
public record ClientboundOpenBookPacket(InteractionHand hand) implements net.minecraft.network.protocol.Packet<net.minecraft.client.multiplayer.ClientPacketListener> {
}
