// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.Optional;

/** The book screen's save: the pages of the book in a slot, and with a title, its signing. */
public record ServerboundEditBookPacket(int slot, List<String> pages, Optional<String> title) implements net.minecraft.network.protocol.Packet<net.minecraft.server.network.ServerGamePacketListenerImpl> {
}
