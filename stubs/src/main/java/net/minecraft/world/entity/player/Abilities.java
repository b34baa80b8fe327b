// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.player;

/** What a player's game mode lets them do. */
public class Abilities {
	public boolean mayBuild = true;
	public boolean instabuild;
}
