// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.player;

import net.minecraft.client.renderer.state.FirstPersonHandsAndItemsRenderState;

/**
 * The hands and held items seen in first person. Each tick the hands rise toward full height (1); a frame's
 * heights go into its render state.
 */
public class FirstPersonHandsAndItems {
	private float mainHandHeight;
	private float oMainHandHeight;
	private float offHandHeight;
	private float oOffHandHeight;

	public void tick(LocalPlayer player) {
		oMainHandHeight = mainHandHeight;
		oOffHandHeight = offHandHeight;
		mainHandHeight = Math.min(1.0F, mainHandHeight + 0.4F);
		offHandHeight = Math.min(1.0F, offHandHeight + 0.4F);
	}

	public void extractRenderState(LocalPlayer player, float partialTicks, FirstPersonHandsAndItemsRenderState state) {
		state.mainHandHeight = oMainHandHeight + (mainHandHeight - oMainHandHeight) * partialTicks;
		state.offHandHeight = oOffHandHeight + (offHandHeight - oOffHandHeight) * partialTicks;
	}
}
