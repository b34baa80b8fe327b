// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

/** The render state of living entities: where they look. */
public class LivingEntityRenderState extends EntityRenderState {
	public float xRot;
	public float yRot;
	public boolean isBaby;
}
