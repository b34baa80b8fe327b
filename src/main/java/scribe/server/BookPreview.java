package scribe.server;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

import scribe.BookSize;
import scribe.RealAuthor;

/**
 * The lite copy of a book that is shared with clients. The pages are
 * dropped; title, author, generation and resolved are kept, along with the
 * <em>display</em> of the original (name, lore, color, rarity, model,
 * tooltip), the pen name via {@link scribe.RealAuthor} and the book size.
 */
public final class BookPreview {
    /** what reads of the item: name, lore, tint, enchantments, rarity, art, tooltip. */
    private static final List<DataComponentType<?>> KEPT = List.of(
        DataComponents.CUSTOM_NAME,
        DataComponents.ITEM_NAME,
        DataComponents.DYED_COLOR,
        DataComponents.STORED_ENCHANTMENTS,
        DataComponents.LORE,
        DataComponents.RARITY,
        DataComponents.CUSTOM_MODEL_DATA,
        DataComponents.TOOLTIP_DISPLAY
    );

    private BookPreview() {}

    /** a miniature of the book; empty in, empty out. */
    public static ItemStack of(ItemStack book) {
        // An empty stack gets the shared empty stack, never a new one.
        if (book.isEmpty()) return ItemStack.EMPTY;
        // A fresh stack of the same item with count 1, so only the components copied below reach
        // the client.
        ItemStack preview = new ItemStack(book.getItem());
        for (DataComponentType<?> kept : KEPT) {
            preview.copyFrom(kept, book);
        }
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        // Only written books get pageless content and the pen name; writable content is never
        // copied, so a writable book's pages stay behind too.
        if (content != null) {
            // everything but the pages
            preview.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                content.title(),
                content.author(),
                content.generation(),
                List.of(),
                content.resolved()
            ));
            RealAuthor.copyPenName(book, preview);
        }
        // The size is shared for every non-empty book, written or not.
        BookSize.share(book, preview);
        return preview;
    }

    /** the page count of the written content, else of the writable content, else 0. */
    public static int pageCount(ItemStack book) {
        WrittenBookContent written = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        // Written content wins when a stack carries both; a stack with neither counts 0 pages.
        if (written != null) return written.pages().size();
        WritableBookContent writable = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
        return writable != null ? writable.pages().size() : 0;
    }
}
