// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.npc.villager.Villager;

/** Draws villagers. */
public class VillagerRenderer extends LivingEntityRenderer<Villager, VillagerRenderState, VillagerModel> {
	public VillagerRenderer(VillagerModel model) {
		super(model);
	}

	@Override
	public VillagerRenderState createRenderState() {
		return new VillagerRenderState();
	}

	/** What the villager holds (nothing while it works). */
	@Override
	public void extractRenderState(Villager villager, VillagerRenderState state, float partialTicks) {
		super.extractRenderState(villager, state, partialTicks);
		state.heldItem.set(villager.getItemInHand(InteractionHand.MAIN_HAND));
	}
}
