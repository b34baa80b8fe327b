// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/** An enchantment, named by its description, with its highest level and the items it applies to. */
public record Enchantment(Component description, int maxLevel, EnchantmentDefinition definition) {
	public Enchantment(Component description) {
		this(description, 1, new EnchantmentDefinition(HolderSet.empty()));
	}

	/** The name with the level in Roman numerals (left out for an enchantment of one level), as tooltips show it. */
	public static Component getFullname(net.minecraft.core.Holder<Enchantment> enchantment, int level) {
		net.minecraft.network.chat.MutableComponent name = enchantment.value().description().copy();
		if (level != 1 || enchantment.value().getMaxLevel() != 1) {
			name.append(" ").append(Component.translatable("enchantment.level." + level));
		}
		return name;
	}

	public HolderSet<Item> getSupportedItems() {
		return definition.supportedItems();
	}

	/** The enchantments this one cannot share an item with; the stand-in's have none. */
	public HolderSet<Enchantment> exclusiveSet() {
		return HolderSet.empty();
	}

	public static boolean areCompatible(net.minecraft.core.Holder<Enchantment> first, net.minecraft.core.Holder<Enchantment> second) {
		return !first.equals(second) && !first.value().exclusiveSet().contains(second) && !second.value().exclusiveSet().contains(first);
	}

	/** Whether the enchantment may go on the item at all (an anvil). */
	public boolean canEnchant(net.minecraft.world.item.ItemStack stack) {
		return definition.supportedItems().contains(stack.getItem().builtInRegistryHolder());
	}

	/** Whether an enchanting table gives it to the item. */
	public boolean isPrimaryItem(net.minecraft.world.item.ItemStack stack) {
		return definition.primaryItems().orElse(definition.supportedItems()).contains(stack.getItem().builtInRegistryHolder());
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	/** The items an enchantment applies to: a tag of items. */
	public record EnchantmentDefinition(HolderSet<Item> supportedItems) {
		/** The items a table gives it to, when fewer than those it supports; the same here. */
		public java.util.Optional<HolderSet<Item>> primaryItems() {
			return java.util.Optional.empty();
		}
	}
}
