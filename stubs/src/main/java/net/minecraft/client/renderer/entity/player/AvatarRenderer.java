// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

/** Draws players and other avatars. */
public class AvatarRenderer<A extends Avatar> extends LivingEntityRenderer<A, AvatarRenderState, PlayerModel> {
	public AvatarRenderer(PlayerModel model) {
		super(model);
	}

	public void extractRenderState(A avatar, AvatarRenderState state, float partialTick) {
	}
}
