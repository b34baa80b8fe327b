// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

/** The render state of the local player, as its hands are drawn in first person. */
public class PlayerRenderState extends AvatarRenderState {
}
