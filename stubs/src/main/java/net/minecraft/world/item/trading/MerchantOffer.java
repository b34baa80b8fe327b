// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: what the villager asks for, and what it gives. */
public class MerchantOffer {
	private final ItemStack costA;
	private final ItemStack result;

	public MerchantOffer(ItemStack costA, ItemStack result) {
		this.costA = costA;
		this.result = result;
	}

	public ItemStack getCostA() {
		return costA;
	}

	public ItemStack getResult() {
		return result;
	}
}
