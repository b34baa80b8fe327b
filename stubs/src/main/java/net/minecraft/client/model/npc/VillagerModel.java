// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model.npc;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;

/** The model of villagers. */
public class VillagerModel extends Model<VillagerRenderState> {
	public VillagerModel(ModelPart root) {
		super(root, net.minecraft.client.renderer.rendertype.RenderTypes::entityCutout);
	}
}
