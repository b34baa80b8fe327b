// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * The enchanting table: a book in slot 0 and lapis in slot 1; button 0, 1 or 2 spends that many
 * lapis plus one and turns the book into an enchanted book. The three offers are fixed here
 * (the game rolls them from the bookshelves around).
 */
public class EnchantmentMenu extends AbstractContainerMenu {
	/** The offer of each button: an enchantment and its level. */
	private static final List<Map.Entry<Holder<Enchantment>, Integer>> OFFERS = List.of(
		Map.entry(Enchantments.UNBREAKING, 1),
		Map.entry(Enchantments.EFFICIENCY, 2),
		Map.entry(Enchantments.PROTECTION, 3));
	private final Container enchantSlots = new SimpleContainer(2);

	public EnchantmentMenu(int containerId, Inventory inventory) {
		super(MenuType.ENCHANTMENT, containerId);
	}

	public void setInput(int slot, ItemStack stack) {
		enchantSlots.setItem(slot, stack);
	}

	public ItemStack getInput(int slot) {
		return enchantSlots.getItem(slot);
	}

	@Override
	public boolean clickMenuButton(Player player, int buttonId) {
		if (buttonId < 0 || buttonId >= OFFERS.size()) {
			return false;
		}
		ItemStack item = enchantSlots.getItem(0);
		ItemStack lapis = enchantSlots.getItem(1);
		int cost = buttonId + 1;
		if (item.isEmpty() || !item.is(Items.BOOK) || (!player.hasInfiniteMaterials() && (!lapis.is(Items.LAPIS_LAZULI) || lapis.getCount() < cost))) {
			return false;
		}
		ItemStack book = item.transmuteCopy(Items.ENCHANTED_BOOK);
		Map.Entry<Holder<Enchantment>, Integer> offer = OFFERS.get(buttonId);
		book.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(Map.of(offer.getKey(), offer.getValue())));
		enchantSlots.setItem(0, book);
		if (!player.hasInfiniteMaterials()) {
			lapis.shrink(cost);
			enchantSlots.setItem(1, lapis.isEmpty() ? ItemStack.EMPTY : lapis);
		}
		broadcastChanges();
		return true;
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}
}
