package scribe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

import org.jspecify.annotations.Nullable;

/**
 * How long a book is: its pages, and its chapters (real lines whose leading codes hold the
 * chapter mark {@code §#}). A page-less preview carries the size of the book it shows.
 */
public record BookSize(int pages, int chapters) {
	private static final String KEY = "scribe:size";

	/** The size of the book's own pages, or null when it holds none. */
	public static @Nullable BookSize of(ItemStack book) {
		List<String> pages = new ArrayList<>();
		WrittenBookContent written = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		WritableBookContent writable = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
		if (written != null) {
			written.pages().forEach(page -> pages.add(page.raw().getString()));
		} else if (writable != null) {
			writable.pages().stream().map(Filterable::raw).forEach(pages::add);
		}
		if (pages.isEmpty()) return null;
		return new BookSize(pages.size(), PageText.headings(pages).size());
	}

	/** The size shared onto a preview, or null when there is none. */
	public static @Nullable BookSize shared(ItemStack preview) {
		CustomData data = preview.get(DataComponents.CUSTOM_DATA);
		CompoundTag tag = data == null ? null : data.copyTag().getCompound(KEY).orElse(null);
		return tag == null ? null : new BookSize(tag.getIntOr("pages", 0), tag.getIntOr("chapters", 0));
	}

	/** Puts the book's size on its page-less preview. */
	public static void share(ItemStack book, ItemStack preview) {
		BookSize size = of(book);
		if (size == null) return;
		CompoundTag shared = new CompoundTag();
		shared.putInt("pages", size.pages());
		shared.putInt("chapters", size.chapters());
		CustomData.update(DataComponents.CUSTOM_DATA, preview, tag -> tag.put(KEY, shared));
	}
}
