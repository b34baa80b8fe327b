// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

/** How far into the next tick a frame is drawn. */
public interface DeltaTracker {
	DeltaTracker ONE = paused -> 1.0F;

	float getGameTimeDeltaPartialTick(boolean ignoreFreeze);
}
