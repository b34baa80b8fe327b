// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

/** Where the camera is this frame. */
public class CameraRenderState {
	public Vec3 pos = Vec3.ZERO;
}
