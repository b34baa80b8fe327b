// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** The game's model layers. */
public final class ModelLayers {
	public static final ModelLayerLocation BOOK = new ModelLayerLocation(Identifier.withDefaultNamespace("book"), "main");

	private ModelLayers() {
	}
}
