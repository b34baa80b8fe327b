// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** A model of parts, posed from a render state of type S. */
public abstract class Model<S> {
	protected final ModelPart root;
	protected final Function<Identifier, RenderType> renderType;

	protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
		this.root = root;
		this.renderType = renderType;
	}

	public ModelPart root() {
		return root;
	}

	public void setupAnim(S state) {
	}
}
