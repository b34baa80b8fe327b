// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.Display;

/** The render state of item displays. */
public class ItemDisplayEntityRenderState extends DisplayEntityRenderState {
	public net.minecraft.world.entity.Display.RenderState renderState;
	public net.minecraft.world.entity.Display.ItemDisplay.@org.jspecify.annotations.Nullable ItemRenderState itemRenderState;
}
