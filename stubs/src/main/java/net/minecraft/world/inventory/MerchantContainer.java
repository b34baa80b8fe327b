// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** The trade screen's slots: two payments (0, 1) and the sold item (2), which follows the payments. */
public class MerchantContainer implements Container {
	private final ItemStack[] items = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
	private final MerchantOffers offers;

	public MerchantContainer(MerchantOffers offers) {
		this.offers = offers;
	}

	@Override
	public int getContainerSize() {
		return items.length;
	}

	@Override
	public ItemStack getItem(int slot) {
		return items[slot];
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items[slot] = stack;
		if (slot != 2) {
			updateSellItem();
		}
	}

	/** Puts the sold item of the first offer the payments pay for into slot 2, or empties it. */
	public void updateSellItem() {
		ItemStack sold = ItemStack.EMPTY;
		for (MerchantOffer offer : offers) {
			if (offer.satisfiedBy(items[0], items[1])) {
				sold = offer.assemble();
				break;
			}
		}
		items[2] = sold;
	}
}
