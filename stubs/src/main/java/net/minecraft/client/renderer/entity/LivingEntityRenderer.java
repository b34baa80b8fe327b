// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/** Draws a living entity: reads it into its render state each frame, then poses its model and its layers (drawing nothing). */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends Model<? super S>>
		implements RenderLayerParent<S, M> {
	protected final M model;
	protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

	protected LivingEntityRenderer(M model) {
		this.model = model;
	}

	@Override
	public M getModel() {
		return model;
	}

	public boolean addLayer(RenderLayer<S, M> layer) {
		return layers.add(layer);
	}

	/** The layers drawn over the model, in order. */
	public List<RenderLayer<S, M>> layers() {
		return layers;
	}

	public abstract S createRenderState();

	/** The entity's render state for this frame: read, then the model posed from it. */
	public final S createRenderState(T entity, float partialTicks) {
		S state = createRenderState();
		extractRenderState(entity, state, partialTicks);
		model.setupAnim(state);
		return state;
	}

	public void extractRenderState(T entity, S state, float partialTicks) {
		state.isInvisible = entity.isInvisible();
		state.xRot = entity.getXRot();
		state.yRot = entity.getYRot();
		state.isBaby = entity.isBaby();
	}
}
