// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

/** The model of players and other avatars. */
public class PlayerModel extends HumanoidModel<AvatarRenderState> {
	public PlayerModel(ModelPart root) {
		super(root);
	}

	/** Poses the model for a frame: the parts start from where they were made, then the head turns where the player looks. */
	@Override
	public void setupAnim(AvatarRenderState state) {
		super.setupAnim(state);
		for (ModelPart part : new ModelPart[] {head, body, rightArm, leftArm}) {
			part.resetPose();
		}
		head.xRot = (float) Math.toRadians(state.xRot);
		head.yRot = (float) Math.toRadians(state.yRot);
	}
}
