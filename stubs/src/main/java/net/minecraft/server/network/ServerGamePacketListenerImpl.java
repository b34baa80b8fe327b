// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection on the server: what the game does with the packets its client sends. */
public class ServerGamePacketListenerImpl {
	public final ServerPlayer player;
	private final MinecraftServer server;

	public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
		this.server = server;
		this.player = player;
		player.connection = this;
	}
}
