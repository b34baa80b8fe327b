// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/** The game's item tags that the stand-in's blocks read. */
public final class ItemTags {
	/** What a lectern takes. */
	public static final TagKey<Item> DYES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("dyes"));
	public static final TagKey<Item> DYEABLE = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("dyeable"));
	public static final TagKey<Item> LECTERN_BOOKS = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("lectern_books"));

	private ItemTags() {
	}
}
