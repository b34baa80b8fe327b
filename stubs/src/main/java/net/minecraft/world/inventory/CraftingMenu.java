// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jspecify.annotations.Nullable;

/** The crafting table's 3x3 grid: the result follows every change of the grid, from the loaded crafting recipes. */
public class CraftingMenu extends AbstractContainerMenu {
	private final CraftingContainer craftSlots = new CraftingContainer(3, 3);
	private final ResultContainer resultSlots = new ResultContainer();
	private final Player player;
	private @Nullable RecipeHolder<CraftingRecipe> recipeUsed;

	public CraftingMenu(int containerId, Inventory inventory) {
		super(MenuType.CRAFTING, containerId);
		this.player = inventory.player();
		craftSlots.onChange(() -> {
			if (player.level() instanceof ServerLevel level) {
				slotChangedCraftingGrid(this, level, player, craftSlots, resultSlots, null);
			}
		});
	}

	protected static void slotChangedCraftingGrid(AbstractContainerMenu menu, ServerLevel level, Player player, CraftingContainer craftSlots,
		ResultContainer resultSlots, @Nullable RecipeHolder<CraftingRecipe> recipeHint) {
		CraftingInput input = craftSlots.asCraftInput();
		ItemStack result = ItemStack.EMPTY;
		// The recipe hint is ignored in this stub, while the game passes it to the recipe lookup
		// to be tried first.
		Optional<RecipeHolder<CraftingRecipe>> recipe = level.getServer().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
		if (recipe.isPresent()) {
			RecipeHolder<CraftingRecipe> recipeHolder = recipe.get();
			CraftingRecipe craftingRecipe = recipeHolder.value();
			result = craftingRecipe.assemble(input);
			if (menu instanceof CraftingMenu crafting) {
				crafting.recipeUsed = recipeHolder;
			}
		}
		resultSlots.setItem(0, result);
		menu.broadcastChanges();
	}

	public void setInput(int slot, ItemStack stack) {
		craftSlots.setItem(slot, stack);
	}

	public ItemStack getInput(int slot) {
		return craftSlots.getItem(slot);
	}

	public ItemStack getResult() {
		return resultSlots.getItem(0);
	}

	/**
	 * Takes the result out, as the result slot does: one of each grid stack is used up and the
	 * recipe's remainders take their places.
	 */
	public ItemStack takeResult() {
		ItemStack result = resultSlots.getItem(0);
		if (result.isEmpty() || recipeUsed == null) {
			return ItemStack.EMPTY;
		}
		CraftingInput input = craftSlots.asCraftInput();
		NonNullList<ItemStack> remainders = recipeUsed.value().getRemainingItems(input);
		resultSlots.setItem(0, ItemStack.EMPTY);
		for (int slot = 0; slot < craftSlots.getContainerSize(); slot++) {
			ItemStack stack = craftSlots.getItem(slot);
			if (!stack.isEmpty()) {
				stack.shrink(1);
			}
			ItemStack remainder = remainders.get(slot);
			// A leftover next to a stack that is still there always goes to the inventory in this
			// stub; the game first merges a matching remainder into the slot and drops it when the
			// inventory is full.
			if (!remainder.isEmpty()) {
				if (stack.isEmpty()) {
					stack = remainder;
				} else {
					player.getInventory().add(remainder);
				}
			}
			craftSlots.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
		}
		return result;
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}
}
