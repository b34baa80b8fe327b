// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** One trade: what the villager asks for (one or two stacks), and what it gives. */
public class MerchantOffer {
	private final ItemStack costA;
	private final ItemStack costB;
	private final ItemStack result;

	public MerchantOffer(ItemStack costA, ItemStack result) {
		this(costA, ItemStack.EMPTY, result);
	}

	public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result) {
		this.costA = costA;
		this.costB = costB;
		this.result = result;
	}

	public ItemStack getCostA() {
		return costA;
	}

	public ItemStack getCostB() {
		return costB;
	}

	public ItemStack getResult() {
		return result;
	}

	/** Whether the two payment slots pay for it. */
	public boolean satisfiedBy(ItemStack paymentA, ItemStack paymentB) {
		return pays(paymentA, costA) && pays(paymentB, costB);
	}

	private static boolean pays(ItemStack payment, ItemStack cost) {
		return cost.isEmpty() ? payment.isEmpty() : payment.is(cost.getItem()) && payment.getCount() >= cost.getCount();
	}

	public ItemStack assemble() {
		return result.copy();
	}
}
