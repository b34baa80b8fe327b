// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;

/** Draws players and other avatars. */
public class AvatarRenderer<A extends Avatar> extends LivingEntityRenderer<A, AvatarRenderState, PlayerModel> {
	public AvatarRenderer(PlayerModel model) {
		super(model);
	}

	@Override
	public AvatarRenderState createRenderState() {
		return new AvatarRenderState();
	}

	/** The hands' items and how the arms hold them. */
	@Override
	public void extractRenderState(A avatar, AvatarRenderState state, float partialTick) {
		super.extractRenderState(avatar, state, partialTick);
		state.rightHandItemState.set(avatar.getItemInHand(InteractionHand.MAIN_HAND));
		state.leftHandItemState.set(avatar.getItemInHand(InteractionHand.OFF_HAND));
		state.rightArmPose = state.rightHandItemState.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
		state.leftArmPose = state.leftHandItemState.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
	}
}
