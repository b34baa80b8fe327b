package scribe.colors;

import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import scribe.Scribe;
import scribe.config.ScribeConfig;

/**
 * Whether books and enchanting tables can be dyed, and which items count as books.
 *
 * <p>The server reads its config; the client side asks the suppliers set on it.
 */
public final class BookDyeing {

	// What the client side answers, true until set.
	private static BooleanSupplier clientBooks = () -> true;
	private static BooleanSupplier clientTables = () -> true;

	private BookDyeing() {
	}

	/** Sets what the client side answers. */
	public static void setClientAllows(BooleanSupplier books, BooleanSupplier tables) {
		// The suppliers are asked again on every check, so they can follow a value that changes
		// after this call.
		clientBooks = books;
		clientTables = tables;
	}

	/** Whether this side can dye books at all. */
	public static boolean books(Level level) {
		// The client cannot read the server config, so it asks the suppliers. Until
		// setClientAllows runs, it allows both kinds of dyeing.
		return level.isClientSide() ? clientBooks.getAsBoolean() : ScribeConfig.get().bookDyeingOn();
	}

	/** Whether this side can dye enchanting tables at all. */
	public static boolean tables(Level level) {
		return level.isClientSide() ? clientTables.getAsBoolean() : ScribeConfig.get().tableDyeingOn();
	}

	/** Further items that count as books. */
	public static final TagKey<Item> DYEABLE = TagKey.create(Registries.ITEM, Scribe.id("dyeable_books"));

	public static boolean isBook(ItemStack stack) {
		// The vanilla books always count, whatever the tag holds. The tag can only add items.
		return stack.is(Items.BOOK)
			|| stack.is(Items.WRITABLE_BOOK)
			|| stack.is(Items.WRITTEN_BOOK)
			|| stack.is(Items.ENCHANTED_BOOK)
			|| stack.is(DYEABLE);
	}
}
