// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

/** Draws the book over enchanting tables. */
public final class EnchantTableRenderer {
	public static final SpriteId BOOK_TEXTURE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("entity/enchanting_table_book"));

	private EnchantTableRenderer() {
	}
}
