// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

/** A model with a head, a body, arms and legs. */
public class HumanoidModel<S> extends Model<S> {
	public final ModelPart head;
	public final ModelPart body;
	public final ModelPart rightArm;
	public final ModelPart leftArm;

	public HumanoidModel(ModelPart root) {
		super(root, net.minecraft.client.renderer.rendertype.RenderTypes::entityCutout);
		this.head = root.getChild("head");
		this.body = root.getChild("body");
		this.rightArm = root.getChild("right_arm");
		this.leftArm = root.getChild("left_arm");
	}

	/** What an arm does. */
	public enum ArmPose {
		EMPTY, ITEM, BLOCK, BOW_AND_ARROW
	}
}
