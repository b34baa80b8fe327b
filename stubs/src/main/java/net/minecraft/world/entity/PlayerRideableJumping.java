// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

/** A mount a player makes jump. */
public interface PlayerRideableJumping {
	int getJumpCooldown();
}
