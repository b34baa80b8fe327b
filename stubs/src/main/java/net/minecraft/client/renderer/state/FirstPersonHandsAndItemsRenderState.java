// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.state;

/** What the first-person hands are drawn from in a frame: how high each hand is (0 lowered out of view, 1 up). */
public class FirstPersonHandsAndItemsRenderState {
	public float mainHandHeight;
	public float offHandHeight;
}
