// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage;

/** A file or folder of the world's folder. */
public record LevelResource(String id) {
	public static final LevelResource ROOT = new LevelResource(".");
	public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
}
