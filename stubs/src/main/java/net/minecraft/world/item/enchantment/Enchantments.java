// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/** A few vanilla enchantments (the game reads them from data), for the anvil and the enchanting table. */
public final class Enchantments {
	public static final Holder<Enchantment> PROTECTION = register("protection", 4, "armor");
	public static final Holder<Enchantment> SHARPNESS = register("sharpness", 5, "sharp_weapon");
	public static final Holder<Enchantment> EFFICIENCY = register("efficiency", 5, "mining");
	public static final Holder<Enchantment> UNBREAKING = register("unbreaking", 3, "durability");
	public static final Holder<Enchantment> MENDING = register("mending", 1, "durability");

	private Enchantments() {
	}

	/** An enchantment for the items of the tag enchantable/<items>. */
	private static Holder<Enchantment> register(String name, int maxLevel, String items) {
		Enchantment enchantment = Registry.register(BuiltInRegistries.ENCHANTMENT, Identifier.withDefaultNamespace(name),
			new Enchantment(Component.translatable("enchantment.minecraft." + name), maxLevel, new Enchantment.EnchantmentDefinition(new net.minecraft.core.HolderSet<>(
				net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM, Identifier.withDefaultNamespace("enchantable/" + items)), java.util.List.of()))));
		return BuiltInRegistries.ENCHANTMENT.wrapAsHolder(enchantment);
	}
}
