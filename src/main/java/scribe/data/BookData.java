package scribe.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

import scribe.server.ServerBooks;

/**
 * Written books for data packs, read from and written to JSON. A bad file comes back as an error
 * result of its own.
 *
 * <p>A book file in {@code scribe_book/} holds either a whole item or a shortcut with pages; a
 * found book file in {@code scribe_found_book/} hides a book in loot tables, each at its own
 * chance, with an optional generation.
 * <pre>{@code
 * { "item": {"id": "minecraft:written_book", "components": {...}} }
 * { "title": "The Fox's Tale", "author": "Vulpix", "generation": 2,
 *   "pages": ["Once in a Scribeton,...", "..."] }
 * { "book": "scribe:tale", "loot_tables": { "minecraft:chests/village_plains": 0.25,
 *   "scribe:illager": 0.5 }, "generation": 3 }
 * }</pre>
 */
public final class BookData {
	public static final String BOOKS = "scribe_book";
	public static final String FOUND = "scribe_found_book";

	private BookData() {
	}

	/** A book hidden in loot tables, each with its chance, and the generation it is found at. */
	public record Found(Identifier book, Map<Identifier, Float> lootTables, OptionalInt generation) {
	}

	/**
	 * A book file as a single written book. A shortcut with pages keeps at most 100 pages and a
	 * title of at most 32 characters.
	 */
	public static DataResult<ItemStack> readBook(JsonElement json, HolderLookup.Provider registries) {
		// Anything but a JSON object is an error result here, before any field is read.
		if (!json.isJsonObject()) return DataResult.error(() -> "a book file is a JSON object");
		JsonObject file = json.getAsJsonObject();
		if (file.has("item")) {
			// The item is parsed with registry access. A whole stack of several books becomes a
			// single book, and an item without written book content is an error.
			return ItemStack.CODEC.parse(registries.createSerializationContext(JsonOps.INSTANCE), file.get("item"))
				.flatMap(stack -> stack.has(DataComponents.WRITTEN_BOOK_CONTENT)
					? DataResult.success(stack.copyWithCount(1))
					: DataResult.error(() -> "its item is not a written book"));
		} else if (file.has("pages") && file.get("pages").isJsonArray()) {
			try {
				List<Filterable<Component>> pages = new ArrayList<>();
				for (JsonElement page : file.getAsJsonArray("pages")) {
					// Pages past the hundredth are dropped without an error.
					if (pages.size() >= 100) break;
					// A page that is an object or array is kept as its JSON text, shown literally
					// rather than read as a text component.
					pages.add(Filterable.passThrough(Component.literal(page.isJsonPrimitive()
						? page.getAsString()
						: page.toString())));
				}
				// Longer titles are cut to their first 32 characters rather than rejected.
				String title = file.has("title") ? file.get("title").getAsString() : "";
				if (title.length() > 32) {
					title = title.substring(0, 32);
				}
				String author = file.has("author") ? file.get("author").getAsString() : "";
				// Out-of-range generations are pulled into 0..3: 5 becomes 3 and -1 becomes 0.
				int generation = file.has("generation") ? Math.clamp(file.get("generation").getAsInt(), 0, 3) : 0;
				ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
				book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
					Filterable.passThrough(title), author, generation, pages, true));
				return DataResult.success(ServerBooks.linkContents(book));
			} catch (RuntimeException wrongKind) {
				// A title, author or generation of the wrong kind is this file's error alone.
				return DataResult.error(() -> "a book file has a field of the wrong kind: " + wrongKind.getMessage());
			}
		}
		return DataResult.error(() -> "a book file has \"item\" or \"pages\"");
	}

	/** A book as a book file: its title and author, and the whole item. */
	public static JsonObject writeBook(ItemStack book, HolderLookup.Provider registries) {
		JsonObject file = new JsonObject();
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (content != null) {
			// The raw text is the unfiltered title.
			file.addProperty("title", content.title().raw());
			file.addProperty("author", content.author());
		}
		// The item is written at count 1, and a stack that fails to encode throws here instead of
		// returning an error.
		file.add("item", ItemStack.CODEC.encodeStart(registries.createSerializationContext(JsonOps.INSTANCE), book.copyWithCount(1))
			.getOrThrow());
		return file;
	}

	/** A found-in-world entry, with optional generation. */
	public static DataResult<Found> readFound(JsonElement json) {
		if (!json.isJsonObject()) return DataResult.error(() -> "a found book file is a JSON object");
		JsonObject file = json.getAsJsonObject();
		try {
			Identifier book = file.has("book") ? Identifier.tryParse(file.get("book").getAsString()) : null;
			if (book == null) return DataResult.error(() -> "a found book file names its \"book\"");
			Map<Identifier, Float> tables = new LinkedHashMap<>();
			JsonElement lootTables = file.get("loot_tables");
			if (lootTables != null && lootTables.isJsonObject()) {
				for (Map.Entry<String, JsonElement> entry : lootTables.getAsJsonObject().entrySet()) {
					Identifier table = Identifier.tryParse(entry.getKey());
					// Chances above 1 are capped, so 1.5 becomes 1. Zero, negative chances and
					// unparseable ids drop that table.
					float chance = entry.getValue().getAsFloat();
					if (table != null && chance > 0) tables.put(table, Math.min(1f, chance));
				}
			} else if (lootTables != null && lootTables.isJsonArray()) {
				// The array form shares one "chance" across all its tables, defaulting to 1. A chance
				// of 0 leaves no tables and so fails below.
				float chance = file.has("chance") ? Math.clamp(file.get("chance").getAsFloat(), 0f, 1f) : 1f;
				for (JsonElement entry : lootTables.getAsJsonArray()) {
					Identifier table = Identifier.tryParse(entry.getAsString());
					if (table != null && chance > 0) tables.put(table, chance);
				}
			}
			// This also covers files with no "loot_tables", or one that is neither an object nor an
			// array.
			if (tables.isEmpty()) {
				return DataResult.error(() -> "a found book file names its \"loot_tables\" and a chance above 0 in each");
			}
			// Empty means the book keeps the generation its own file gave it.
			OptionalInt generation = file.has("generation")
				? OptionalInt.of(Math.clamp(file.get("generation").getAsInt(), 0, 3))
				: OptionalInt.empty();
			return DataResult.success(new Found(book, tables, generation));
		} catch (RuntimeException wrongKind) {
			// A field of the wrong kind, such as a chance given as text, is this file's error alone.
			return DataResult.error(() -> "a found book file has a field of the wrong kind: " + wrongKind.getMessage());
		}
	}

	/**
	 * The object form is always written, so an array-form file comes back with its shared chance
	 * on each table.
	 */
	public static JsonObject writeFound(Found found) {
		JsonObject file = new JsonObject();
		file.addProperty("book", found.book().toString());
		JsonObject tables = new JsonObject();
		found.lootTables().forEach((table, chance) -> tables.addProperty(table.toString(), chance));
		file.add("loot_tables", tables);
		found.generation().ifPresent(generation -> file.addProperty("generation", generation));
		return file;
	}

	/** A copy at this generation, or the same book when the copy already is (or there is none). */
	public static ItemStack withGeneration(ItemStack book, OptionalInt generation) {
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		// The same instance is returned here, so callers that keep or change it must pass a copy.
		if (generation.isEmpty() || content == null || content.generation() == generation.getAsInt()) return book;
		ItemStack out = book.copy();
		out.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
			content.title(), content.author(), generation.getAsInt(), content.pages(), content.resolved()));
		return out;
	}
}
