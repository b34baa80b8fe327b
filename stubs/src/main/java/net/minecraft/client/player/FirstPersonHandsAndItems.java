// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.player;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

/**
 * The hands and held items drawn in first person. Each tick the hands rise toward full height (1) and dip
 * when the held item changes; drawing does nothing here.
 */
public class FirstPersonHandsAndItems {
	private float mainHandHeight;
	private float oMainHandHeight;
	private float offHandHeight;
	private float oOffHandHeight;

	public void tick() {
		oMainHandHeight = mainHandHeight;
		oOffHandHeight = offHandHeight;
		mainHandHeight = Math.min(1.0F, mainHandHeight + 0.4F);
		offHandHeight = Math.min(1.0F, offHandHeight + 0.4F);
	}

	/** How high the main hand is this frame (0 lowered out of view, 1 up). */
	public float mainHandHeight(float partialTicks) {
		return oMainHandHeight + (mainHandHeight - oMainHandHeight) * partialTicks;
	}

	public float offHandHeight(float partialTicks) {
		return oOffHandHeight + (offHandHeight - oOffHandHeight) * partialTicks;
	}

	public void submitHandsWithItems(float partialTicks, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int lightCoords) {
	}
}
