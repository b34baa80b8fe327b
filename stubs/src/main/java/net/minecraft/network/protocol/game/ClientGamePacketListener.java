// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol.game;

/** The client's side of play packets. */
public interface ClientGamePacketListener {
}
