// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The grindstone: one enchanted item in either slot comes out without its enchantments (an
 * enchanted book as a plain book). Anything else gives nothing.
 */
public class GrindstoneMenu extends AbstractContainerMenu {
	private final SimpleContainer repairSlots = new SimpleContainer(2);
	private final ResultContainer resultSlots = new ResultContainer();
	private final Player player;

	public GrindstoneMenu(int containerId, Inventory inventory) {
		super(MenuType.GRINDSTONE, containerId);
		this.player = inventory.player();
		repairSlots.onChange(this::createResult);
	}

	public void setInput(int slot, ItemStack stack) {
		repairSlots.setItem(slot, stack);
	}

	public ItemStack getInput(int slot) {
		return repairSlots.getItem(slot);
	}

	public ItemStack getResult() {
		return resultSlots.getItem(0);
	}

	private void createResult() {
		resultSlots.setItem(0, computeResult(repairSlots.getItem(0), repairSlots.getItem(1)));
		broadcastChanges();
	}

	private ItemStack computeResult(ItemStack input, ItemStack additional) {
		if (!input.isEmpty() == !additional.isEmpty()) {
			return ItemStack.EMPTY;
		}
		ItemStack item = input.isEmpty() ? additional : input;
		if (item.is(Items.ENCHANTED_BOOK)) {
			ItemStack book = item.transmuteCopy(Items.BOOK);
			book.remove(DataComponents.STORED_ENCHANTMENTS);
			return book;
		}
		return ItemStack.EMPTY;
	}

	/** Takes the result out; the inputs are used up. */
	public ItemStack takeResult() {
		ItemStack result = resultSlots.getItem(0);
		if (!result.isEmpty()) {
			resultSlots.setItem(0, ItemStack.EMPTY);
			repairSlots.setItem(0, ItemStack.EMPTY);
			repairSlots.setItem(1, ItemStack.EMPTY);
		}
		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}
}
