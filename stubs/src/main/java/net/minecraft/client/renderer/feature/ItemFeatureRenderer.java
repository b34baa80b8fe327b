// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.feature;

import net.minecraft.resources.Identifier;

/** Draws items. */
public final class ItemFeatureRenderer {
	public static final Identifier ENCHANTED_GLINT_ITEM = Identifier.withDefaultNamespace("textures/misc/enchanted_glint_item.png");

	private ItemFeatureRenderer() {
	}
}
