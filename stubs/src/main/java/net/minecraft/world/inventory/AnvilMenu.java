// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;

/**
 * The anvil: an enchanted book on the right adds its enchantments to the enchanted book on the
 * left (equal levels go one up), and a name renames the left item. Nothing else is combined here.
 */
public class AnvilMenu extends ItemCombinerMenu {
	private @Nullable String itemName;

	public AnvilMenu(int containerId, Inventory inventory) {
		this(containerId, inventory, ContainerLevelAccess.NULL);
	}

	public AnvilMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
		super(MenuType.ANVIL, containerId, inventory, access, new ItemCombinerMenuSlotDefinition(2));
	}

	/**
	 * Unlike the game, which refuses overlong names and returns false for an unchanged one, this
	 * stub takes any name and always returns true.
	 */
	public boolean setItemName(String name) {
		itemName = name;
		createResult();
		return true;
	}

	@Override
	public void createResult() {
		ItemStack left = inputSlots.getItem(0);
		ItemStack right = inputSlots.getItem(1);
		ItemStack result = ItemStack.EMPTY;
		if (!left.isEmpty()) {
			ItemStack made = left.copy();
			boolean changed = false;
			if (!right.isEmpty()) {
				if (right.is(Items.ENCHANTED_BOOK) && left.is(Items.ENCHANTED_BOOK)) {
					made.set(DataComponents.STORED_ENCHANTMENTS, combine(left.get(DataComponents.STORED_ENCHANTMENTS), right.get(DataComponents.STORED_ENCHANTMENTS)));
					changed = true;
				} else {
					made = ItemStack.EMPTY;
				}
			}
			if (!made.isEmpty() && itemName != null && !itemName.isBlank() && !itemName.equals(left.getHoverName().getString())) {
				made.set(DataComponents.CUSTOM_NAME, Component.literal(itemName));
				changed = true;
			}
			result = changed ? made : ItemStack.EMPTY;
		}
		resultSlots.setItem(0, result);
		this.broadcastChanges();
	}

	private static ItemEnchantments combine(@Nullable ItemEnchantments left, @Nullable ItemEnchantments right) {
		Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
		for (ItemEnchantments side : new ItemEnchantments[] {left, right}) {
			if (side == null) {
				continue;
			}
			for (Holder<Enchantment> enchantment : side.keySet()) {
				int level = side.getLevel(enchantment);
				// Equal levels rise by one with no cap in this stub, where the game stops at the
				// enchantment's maximum level.
				levels.merge(enchantment, level, (a, b) -> a.equals(b) ? a + 1 : Math.max(a, b));
			}
		}
		return new ItemEnchantments(levels);
	}

	@Override
	protected void onTake(Player player, ItemStack result) {
		inputSlots.setItem(0, ItemStack.EMPTY);
		ItemStack right = inputSlots.getItem(1);
		if (!right.isEmpty()) {
			right.shrink(1);
			inputSlots.setItem(1, right.isEmpty() ? ItemStack.EMPTY : right);
		}
	}

	@Override
	public boolean stillValid(Player player) {
		// Always true in this stub; the game's anvil checks that the block is still an anvil and
		// the player within reach.
		return true;
	}
}
