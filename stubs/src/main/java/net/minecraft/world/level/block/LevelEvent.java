// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

/** The ids of the game's level events (sounds and particles the clients play where something happened). */
public final class LevelEvent {
	public static final int SOUND_LECTERN_BOOK_PAGE_TURN = 1043;

	private LevelEvent() {
	}
}
