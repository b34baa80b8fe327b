// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.Model;

/** A renderer that layers draw on: it gives them its model. */
public interface RenderLayerParent<S, M extends Model<? super S>> {
	M getModel();
}
