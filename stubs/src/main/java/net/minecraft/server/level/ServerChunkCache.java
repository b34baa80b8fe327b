// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.level;

/** A level's loaded chunks. */
public class ServerChunkCache {
	public final ChunkMap chunkMap;

	ServerChunkCache(ServerLevel level) {
		this.chunkMap = new ChunkMap(level);
	}
}
