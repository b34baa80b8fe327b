// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

/** A model layer by its model and layer name. */
public record ModelLayerLocation(Identifier model, String layer) {
}
