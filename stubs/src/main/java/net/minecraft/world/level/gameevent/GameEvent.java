// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.gameevent;

/** Something that happened in the world, that sculk sensors and the like hear. */
public record GameEvent(String name) {
	public static final GameEvent BLOCK_CHANGE = new GameEvent("block_change");
	public static final GameEvent BLOCK_DESTROY = new GameEvent("block_destroy");
	public static final GameEvent BLOCK_PLACE = new GameEvent("block_place");
}
