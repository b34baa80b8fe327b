// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A menu that makes one result from input slots (anvil, smithing table): the result follows every change of the inputs. */
public abstract class ItemCombinerMenu extends AbstractContainerMenu {
	protected final ContainerLevelAccess access;
	protected final Player player;
	protected final SimpleContainer inputSlots;
	protected final ResultContainer resultSlots = new ResultContainer();

	protected ItemCombinerMenu(@Nullable MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access, ItemCombinerMenuSlotDefinition slots) {
		super(type, containerId);
		this.access = access;
		this.player = inventory.player();
		this.inputSlots = new SimpleContainer(slots.getNumOfInputSlots());
		this.inputSlots.onChange(this::createResult);
	}

	/** Works out the result slot from the inputs. */
	public abstract void createResult();

	public ItemStack getResult() {
		return resultSlots.getItem(0);
	}

	/** Puts a stack into an input slot (the player's click). */
	public void setInput(int slot, ItemStack stack) {
		inputSlots.setItem(slot, stack);
	}

	public ItemStack getInput(int slot) {
		return inputSlots.getItem(slot);
	}

	/** Whether the result may be taken. */
	protected boolean mayPickup(Player player, boolean hasResult) {
		return hasResult;
	}

	/** The player takes the result: the inputs are used up. */
	protected abstract void onTake(Player player, ItemStack result);

	/** Takes the result out, as a click on the result slot does; empty when there is none. */
	public ItemStack takeResult() {
		ItemStack result = resultSlots.getItem(0);
		if (result.isEmpty() || !mayPickup(player, true)) {
			return ItemStack.EMPTY;
		}
		resultSlots.setItem(0, ItemStack.EMPTY);
		onTake(player, result);
		return result;
	}
}
