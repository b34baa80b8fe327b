// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** The players on the server. */
public class PlayerList {
	private final List<ServerPlayer> players;

	public PlayerList(List<ServerPlayer> players) {
		this.players = players;
	}

	public List<ServerPlayer> getPlayers() {
		return players;
	}

	public @Nullable ServerPlayer getPlayer(UUID id) {
		for (ServerPlayer player : players) {
			if (player.getUUID().equals(id)) {
				return player;
			}
		}
		return null;
	}
}
