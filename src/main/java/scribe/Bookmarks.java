package scribe;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

/** The page a book was left open at, on a lectern or in a hotbar slot, kept on the book. */
public final class Bookmarks {
	private static final String KEY = "scribe:bookmark";

	private Bookmarks() {
	}

	/** Whether the stack is a book with pages that can be left open: written or writable. */
	public static boolean isBook(ItemStack stack) {
		return stack.is(Items.WRITTEN_BOOK) || stack.is(Items.WRITABLE_BOOK);
	}

	/** The page the book was left at, counted from 0; 0 or less is none. */
	public static int get(ItemStack book) {
		CustomData data = book.get(DataComponents.CUSTOM_DATA);
		return data == null ? 0 : data.copyTag().getIntOr(KEY, 0);
	}

	/** Keeps the page on the book; page 0 (the start) or less removes the bookmark. */
	public static void set(ItemStack book, int page) {
		if (get(book) == Math.max(page, 0)) return;
		CustomData.update(DataComponents.CUSTOM_DATA, book, tag -> {
			if (page > 0) tag.putInt(KEY, page);
			else tag.remove(KEY);
		});
	}
}
