// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

/** The render state of villagers. */
public class VillagerRenderState extends LivingEntityRenderState {
	public boolean isUnhappy;
	public ItemStackRenderState heldItem = new ItemStackRenderState();
}
