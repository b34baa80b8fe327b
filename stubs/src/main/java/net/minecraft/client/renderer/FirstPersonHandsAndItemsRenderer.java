// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.state.PlayerRenderState;
import net.minecraft.client.renderer.state.FirstPersonHandsAndItemsRenderState;

/** Draws the hands and held items in first person; the stand-in draws nothing. */
public class FirstPersonHandsAndItemsRenderer {
	public void submitHandsWithItems(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector, PlayerRenderState player,
			FirstPersonHandsAndItemsRenderState state) {
	}
}
