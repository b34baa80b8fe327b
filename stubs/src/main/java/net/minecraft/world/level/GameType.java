// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level;

/** The game modes. */
public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

	public boolean isSurvival() {
		return this == SURVIVAL || this == ADVENTURE;
	}
}
