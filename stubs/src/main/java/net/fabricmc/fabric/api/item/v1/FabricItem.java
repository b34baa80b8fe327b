// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.item.v1;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

import org.jspecify.annotations.Nullable;

/** What Fabric adds to every item: a crafting remainder that may depend on the stack. */
public interface FabricItem {
	default @Nullable ItemStackTemplate getCraftingRemainder(ItemStack stack) {
		return ((Item) this).getCraftingRemainder();
	}
}
