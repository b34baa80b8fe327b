// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** The game's texture atlases. */
public final class TextureAtlas {
	public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
	public static final Identifier LOCATION_ITEMS = Identifier.withDefaultNamespace("textures/atlas/items.png");

	private TextureAtlas() {
	}
}
