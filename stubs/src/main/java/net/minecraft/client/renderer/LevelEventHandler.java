// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;

/** Plays the level events the server sends: their sounds and particles (the stand-in plays nothing). */
public class LevelEventHandler {
	public void levelEvent(int type, BlockPos pos, int data) {
	}
}
