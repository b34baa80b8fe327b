// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A chiseled bookshelf: six slots of books. The stand-in keeps the books in memory. */
public class ChiseledBookShelfBlockEntity extends BlockEntity implements ListBackedContainer {
	public static final int MAX_BOOKS_IN_STORAGE = 6;
	private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(MAX_BOOKS_IN_STORAGE, ItemStack.EMPTY));

	public ChiseledBookShelfBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityTypes.CHISELED_BOOKSHELF, pos, state);
	}

	@Override
	public List<ItemStack> getItems() {
		return items;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		items.set(slot, stack);
		setChanged();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
	}
}
