package scribe.api;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import scribe.RealAuthor;
import scribe.Scribe;
import scribe.colors.BookDyeing;
import scribe.data.ScribeBooks;
import scribe.ink.InkPots;

/**
 * Read-only queries for other mods. Nothing here throws; absent data comes back as an
 * empty {@link Optional}.
 */
public final class ScribeApi {

	/** The version of this API. */
	public static final int VERSION = 1;

	/** The real author of a signed book. */
	public record Author(@Nullable UUID id, String name, boolean penName) {}

	/** Books that can be dyed. */
	public static final TagKey<Item> DYEABLE_BOOKS = BookDyeing.DYEABLE;

	/** Books that can be bound. */
	public static final TagKey<Item> BINDABLE_BOOKS = TagKey.create(Registries.ITEM, Scribe.id("bindable_books"));

	/**
	 * Static queries only; no instances.
	 */
	private ScribeApi() {}

	/** The real author of a signed book; empty for anything else. */
	public static Optional<Author> realAuthor(ItemStack book) {
		// A null from RealAuthor.of becomes an empty Optional. The fields are copied into the
		// public Author record, so callers never see RealAuthor.
		RealAuthor author = RealAuthor.of(book);
		return author == null
				? Optional.empty()
				: Optional.of(new Author(author.id(), author.name(), author.penName()));
	}

	/** Whether {@code stack} is a Scribe ink pot. */
	public static boolean isInkPot(ItemStack stack) {
		return InkPots.isInk(stack);
	}

	/** The color of an ink pot; empty for a pot without a color and for every non-ink item. */
	public static Optional<DyeColor> inkColor(ItemStack stack) {
		// Non-ink stacks are filtered first, so a color is only asked of ink pots. A null color
		// becomes empty.
		return InkPots.isInk(stack) ? Optional.ofNullable(InkPots.color(stack)) : Optional.empty();
	}

	/** A data-pack book by id, or empty if absent. */
	public static Optional<ItemStack> dataPackBook(Identifier id) {
		// A failed lookup comes back empty instead of as a null return.
		return Optional.ofNullable(ScribeBooks.book(id));
	}

	/** Ids of every loaded data-pack book. */
	public static Set<Identifier> dataPackBooks() {
		return ScribeBooks.ids();
	}

}
