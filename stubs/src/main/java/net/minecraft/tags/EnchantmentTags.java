// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

/** The game's enchantment tags. */
public final class EnchantmentTags {
	public static final TagKey<Enchantment> CURSE = create("curse");
	public static final TagKey<Enchantment> IN_ENCHANTING_TABLE = create("in_enchanting_table");
	public static final TagKey<Enchantment> TOOLTIP_ORDER = create("tooltip_order");

	private EnchantmentTags() {
	}

	private static TagKey<Enchantment> create(String path) {
		return TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(path));
	}
}
