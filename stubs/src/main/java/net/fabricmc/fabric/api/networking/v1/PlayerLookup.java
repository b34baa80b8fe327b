// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Which players see what. The stand-in's levels are small: every player in a level sees all of it. */
public final class PlayerLookup {
	private PlayerLookup() {
	}

	/** The players who see the entity: those in its level, the entity itself not counted. */
	public static Collection<ServerPlayer> tracking(Entity entity) {
		List<ServerPlayer> players = new ArrayList<>();
		if (entity.level() instanceof ServerLevel level) {
			for (ServerPlayer player : level.getServer().getPlayers()) {
				if (player != entity && player.level() == level) {
					players.add(player);
				}
			}
		}
		return players;
	}

	/** The players who see the block entity: those in its level. */
	public static Collection<ServerPlayer> tracking(BlockEntity blockEntity) {
		List<ServerPlayer> players = new ArrayList<>();
		if (blockEntity.getLevel() instanceof ServerLevel level) {
			for (ServerPlayer player : level.getServer().getPlayers()) {
				if (player.level() == level) {
					players.add(player);
				}
			}
		}
		return players;
	}
}
