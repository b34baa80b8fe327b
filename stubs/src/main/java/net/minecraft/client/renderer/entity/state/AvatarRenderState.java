// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;

/** The render state of players and other avatars. */
public class AvatarRenderState extends LivingEntityRenderState {
	public HumanoidModel.ArmPose leftArmPose = HumanoidModel.ArmPose.EMPTY;
	public HumanoidModel.ArmPose rightArmPose = HumanoidModel.ArmPose.EMPTY;
	public HumanoidArm mainArm = HumanoidArm.RIGHT;
	public ItemStackRenderState leftHandItemState = new ItemStackRenderState();
	public ItemStackRenderState rightHandItemState = new ItemStackRenderState();
}
