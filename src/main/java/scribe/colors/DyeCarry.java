package scribe.colors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.CraftingInput;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/** Keeps a dye on the books whose crafting and trading carry one onto the result. */
public final class DyeCarry {

	/** Every item whose crafting carries one book's dye onto the result. */
	public static final TagKey<Item> KEEPS_BOOK_DYE = TagKey.create(Registries.ITEM, Scribe.id("keeps_book_dye"));

	private DyeCarry() {
	}

	/**
	 * The result of a crafting grid with the first dye found in the grid painted on it, when the
	 * result is undyed and tagged to keep a book's dye.
	 */
	public static ItemStack crafted(ItemStack result, CraftingInput grid) {
		// A result that already has a dye keeps its own, and untagged results are never painted.
		if (result.isEmpty() || result.has(DataComponents.DYED_COLOR) || !result.is(KEEPS_BOOK_DYE) || !DyeOptions.get().craftedBooksKeepDye) {
			return result;
		}
		DyedItemColor dye = firstDye(grid);
		if (dye != null) {
			// The result is changed in place and the same stack is returned.
			result.set(DataComponents.DYED_COLOR, dye);
		}
		return result;
	}

	/**
	 * Carry a trade's {@code DYED_COLOR} from its book payment onto an enchanted book output. Only
	 * the dye moves. When both payments are books, the first one is used.
	 */
	public static void traded(ItemStack result, ItemStack paymentA, ItemStack paymentB) {
		if (!result.is(Items.ENCHANTED_BOOK) || !DyeOptions.get().tradedBooksKeepDye) {
			return;
		}
		// Only a plain book counts as a payment, and paymentA wins when both are books.
		ItemStack book = paymentA.is(Items.BOOK) ? paymentA : paymentB.is(Items.BOOK) ? paymentB : null;
		if (book != null) {
			// An undyed book sets null, which also clears any dye the result already had.
			result.set(DataComponents.DYED_COLOR, book.get(DataComponents.DYED_COLOR));
		}
	}

	/** The first dye in slot order, which decides the kept dye when a grid mixes colors. */
	private static @Nullable DyedItemColor firstDye(CraftingInput grid) {
		for (int slot = 0; slot < grid.size(); slot++) {
			// Empty slots have no DYED_COLOR and are skipped.
			DyedItemColor dye = grid.getItem(slot).get(DataComponents.DYED_COLOR);
			if (dye != null) {
				return dye;
			}
		}
		return null;
	}
}
