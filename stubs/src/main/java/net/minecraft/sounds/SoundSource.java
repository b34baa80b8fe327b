// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.sounds;

/** The volume slider a sound plays under. */
public enum SoundSource {
	MASTER, BLOCKS, PLAYERS, NEUTRAL
}
