// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.item.v1;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/** What Fabric adds to item stacks: they answer which enchantments they take. */
public interface FabricItemStack {
	/** As the game decides: a table's primary items, or anything the enchantment supports. */
	default boolean canBeEnchantedWith(Holder<Enchantment> enchantment, EnchantingContext context) {
		ItemStack stack = (ItemStack) this;
		return context == EnchantingContext.PRIMARY ? enchantment.value().isPrimaryItem(stack) : enchantment.value().canEnchant(stack);
	}
}
