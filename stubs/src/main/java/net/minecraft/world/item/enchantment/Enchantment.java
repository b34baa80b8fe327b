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

	public int getMaxLevel() {
		return maxLevel;
	}

	/** The items an enchantment applies to: a tag of items. */
	public record EnchantmentDefinition(HolderSet<Item> supportedItems) {
	}
}
