// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level;

/** A world. */
public class Level {
	public boolean isClientSide() {
		return false;
	}
}
