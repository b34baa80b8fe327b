// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

/** The render state of display entities. */
public class DisplayEntityRenderState extends EntityRenderState {
	public float interpolationProgress;
}
