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
}
