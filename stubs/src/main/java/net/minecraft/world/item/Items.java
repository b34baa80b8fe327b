// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The vanilla items that the mod names. */
public final class Items {
	public static final Item AIR = register("air", 64);
	public static final Item BOOK = register("book", 64);
	public static final Item WRITABLE_BOOK = register("writable_book", 1);
	public static final Item WRITTEN_BOOK = register("written_book", 16);
	public static final Item ENCHANTED_BOOK = register("enchanted_book", 1);
	public static final Item SMITHING_TABLE = register("smithing_table", 64);

	private Items() {
	}

	private static Item register(String name, int maxStackSize) {
		return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item(maxStackSize));
	}
}
