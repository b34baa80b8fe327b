// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

/** The client's copy of the level it plays in. */
public class ClientLevel extends Level implements net.minecraft.client.renderer.block.BlockAndTintGetter {
	@Override
	public boolean isClientSide() {
		return true;
	}
}
