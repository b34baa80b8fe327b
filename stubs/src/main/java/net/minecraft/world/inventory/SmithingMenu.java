// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;

/** The smithing table: template, base and addition, matched against the loaded smithing recipes. */
public class SmithingMenu extends ItemCombinerMenu {
	public SmithingMenu(int containerId, Inventory inventory) {
		super(MenuType.SMITHING, containerId, inventory, ContainerLevelAccess.NULL, new ItemCombinerMenuSlotDefinition(3));
	}

	private SmithingRecipeInput createRecipeInput() {
		return new SmithingRecipeInput(inputSlots.getItem(0), inputSlots.getItem(1), inputSlots.getItem(2));
	}

	@Override
	public void createResult() {
		SmithingRecipeInput input = createRecipeInput();
		ItemStack result = ItemStack.EMPTY;
		if (player.level() instanceof ServerLevel level) {
			Optional<RecipeHolder<SmithingRecipe>> recipe = level.getServer().getRecipeManager().getRecipeFor(RecipeType.SMITHING, input, level);
			if (recipe.isPresent()) {
				result = recipe.get().value().assemble(input);
			}
		}
		resultSlots.setItem(0, result);
		broadcastChanges();
	}

	@Override
	protected void onTake(Player player, ItemStack result) {
		for (int slot = 0; slot < 3; slot++) {
			ItemStack stack = inputSlots.getItem(slot);
			if (!stack.isEmpty()) {
				stack.shrink(1);
				inputSlots.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
			}
		}
	}

	@Override
	public boolean stillValid(Player player) {
		// Always true in this stub; the game checks that the block is still a smithing table and
		// within the player's reach.
		return true;
	}
}
