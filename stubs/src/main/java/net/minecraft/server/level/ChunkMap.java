// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.world.level.chunk.LevelChunk;

/** The chunks a level has loaded and sent to its players: the stand-in's one chunk. */
public class ChunkMap {
	private final ServerLevel level;

	ChunkMap(ServerLevel level) {
		this.level = level;
	}

	public void forEachReadyToSendChunk(Consumer<LevelChunk> action) {
		action.accept(new LevelChunk(level));
	}
}
