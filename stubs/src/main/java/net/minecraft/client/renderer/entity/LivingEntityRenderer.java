// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/** Draws a living entity: its model, then its layers. */
public abstract class LivingEntityRenderer<T, S, M extends Model<? super S>> implements RenderLayerParent<S, M> {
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
}
