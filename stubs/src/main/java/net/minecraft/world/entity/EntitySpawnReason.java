// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

/** Why an entity was made. */
public enum EntitySpawnReason {
	NATURAL, COMMAND, TRIGGERED, LOAD, EVENT
}
