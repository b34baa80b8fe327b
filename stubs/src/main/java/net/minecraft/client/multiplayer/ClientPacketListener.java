// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** The client's connection to the server: the packets it sends go to the player's connection on the in-process server. */
public class ClientPacketListener {
	private final ServerGamePacketListenerImpl server;

	public ClientPacketListener(ServerGamePacketListenerImpl server) {
		this.server = server;
	}

	public void send(Packet<?> packet) {
		if (packet instanceof ServerboundEditBookPacket edit) {
			server.handleEditBook(edit);
		} else if (packet instanceof ServerboundSignUpdatePacket sign) {
			server.handleSignUpdate(sign);
		}
	}
}
