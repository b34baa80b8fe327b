package scribe;

import java.util.function.BooleanSupplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.jspecify.annotations.Nullable;

import scribe.config.ScribeConfig;

/**
 * Enchanted books read as books: on a lectern and in the reader. A book of several enchantments
 * opens on list pages (the title and a gap on the first), followed by one page per enchantment;
 * the client lays them out with these same numbers.
 */
public final class EnchantedBooks {
	/** Entries on the first list page, below the title and a gap. */
	private static final int FIRST_PAGE_ENTRIES = 11;
	/** Entries on every later list page. */
	private static final int NEXT_PAGE_ENTRIES = 14;

	/** The client's answer, from the server's features; none on a server. */
	private static @Nullable BooleanSupplier clientAllows;

	private EnchantedBooks() {
	}

	/** Sets how the client learns whether enchanted books are read as books. */
	public static void setClientAllows(BooleanSupplier allows) {
		clientAllows = allows;
	}

	/** Whether enchanted books are read as books here: the server's config, or what it told the client. */
	private static boolean allowed() {
		BooleanSupplier client = clientAllows;
		return client != null ? client.getAsBoolean() : ScribeConfig.get().enchantedLecternsOn();
	}

	/** Whether the stack is an enchanted book that is read as a book. */
	public static boolean is(ItemStack stack) {
		return stack.is(Items.ENCHANTED_BOOK) && allowed();
	}

	/** The pages the book shows: one for none or one enchantment, else the list pages and one each. */
	public static int pageCount(ItemStack book) {
		int entries = book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).size();
		return entries <= 1 ? 1 : listPages(entries) + entries;
	}

	/** The list pages that name this many entries. */
	public static int listPages(int entries) {
		if (entries <= FIRST_PAGE_ENTRIES) return 1;
		return 1 + (entries - FIRST_PAGE_ENTRIES + NEXT_PAGE_ENTRIES - 1) / NEXT_PAGE_ENTRIES;
	}

	/** The index of the first entry on a list page (from 0). */
	public static int firstOnPage(int listPage) {
		return listPage <= 0 ? 0 : FIRST_PAGE_ENTRIES + (listPage - 1) * NEXT_PAGE_ENTRIES;
	}

	/** How many entries a list page holds. */
	public static int roomOnPage(int listPage) {
		return listPage <= 0 ? FIRST_PAGE_ENTRIES : NEXT_PAGE_ENTRIES;
	}
}
