// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The names of the players the server has seen, by id. */
public final class NameToIdCache {
	private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();

	public void add(NameAndId player) {
		byId.put(player.id(), player);
	}

	public Optional<NameAndId> get(UUID id) {
		return Optional.ofNullable(byId.get(id));
	}
}
