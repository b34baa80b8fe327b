package scribe.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/**
 * Books from {@code scribe_book/} and {@code scribe_found_book/}, and their hook into loot
 * tables. The id is the path under the folder: {@code data/scribe/scribe_book/tale.json} is
 * {@code scribe:tale}.
 */
public final class ScribeBooks {
	/**
	 * Both maps are swapped whole on reload. Readers take one snapshot, so they never see half of
	 * a reload.
	 */
	private static volatile Map<Identifier, ItemStack> books = Map.of();
	/** Books hidden by loot table. */
	private static volatile Map<Identifier, List<BookData.Found>> found = Map.of();

	private ScribeBooks() {
	}

	public static void init() {
		ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(Scribe.id("books"), new Reader());
		Registry.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, Scribe.id("set_book"), SetBookFunction.CODEC);
		LootTableEvents.MODIFY_DROPS.register(ScribeBooks::addFound);
	}

	/** A fresh copy of a book from a data pack, or {@code null} when no pack has it. */
	public static @Nullable ItemStack book(Identifier id) {
		ItemStack book = books.get(id);
		return book == null ? null : book.copy();
	}

	public static Set<Identifier> ids() {
		// A sorted copy, so changing it leaves the books untouched.
		return new TreeSet<>(books.keySet());
	}

	/** The loot tables each hidden book is found in. */
	public static Map<Identifier, List<Identifier>> foundIn() {
		Map<Identifier, List<Identifier>> out = new LinkedHashMap<>();
		// A book is listed once per entry naming a table, so two entries for the same book and
		// table list that table twice.
		found.forEach((table, list) -> list.forEach(entry ->
			out.computeIfAbsent(entry.book(), b -> new ArrayList<>()).add(table)));
		return out;
	}

	/** Takes reloaded data, indexing the hidden books by loot table. */
	public static void set(Map<Identifier, ItemStack> newBooks, List<BookData.Found> newFound) {
		// An entry with several tables is indexed under each of them, with its own chance looked
		// up per table.
		Map<Identifier, List<BookData.Found>> byTable = new LinkedHashMap<>();
		for (BookData.Found entry : newFound) {
			for (Identifier table : entry.lootTables().keySet()) {
				byTable.computeIfAbsent(table, t -> new ArrayList<>()).add(entry);
			}
		}
		// Map.copyOf gives immutable maps whose iteration order is unspecified, so the insertion
		// order is not kept.
		books = Map.copyOf(newBooks);
		found = Map.copyOf(byTable);
	}

	/** Adds this table's hidden books on top of its drops. */
	static void addFound(Holder<LootTable> table, LootContext context, List<ItemStack> drops) {
		// The map is read once, so the whole roll uses a single reload's data.
		Map<Identifier, List<BookData.Found>> all = found;
		if (all.isEmpty()) return;
		// Tables without a registry key, such as inline ones, get no hidden books.
		ResourceKey<LootTable> key = table.unwrapKey().orElse(null);
		if (key == null) return;
		drops.addAll(rolled(key.identifier(), context.getRandom()::nextFloat));
	}

	/**
	 * The books a table hides that come up in this roll, each at its own chance and its own
	 * generation.
	 */
	public static List<ItemStack> rolled(Identifier table, Supplier<Float> random) {
		List<ItemStack> out = new ArrayList<>();
		for (BookData.Found entry : found.getOrDefault(table, List.of())) {
			// Each entry rolls on its own with a fresh draw. A chance of 0.25 passes when the draw
			// is below 0.25, and 1 always passes for draws in [0, 1).
			float chance = entry.lootTables().getOrDefault(table, 0f);
			if (random.get() < chance) {
				// A draw is still used when the book is missing.
				ItemStack book = book(entry.book());
				if (book != null) out.add(BookData.withGeneration(book, entry.generation()));
			}
		}
		return out;
	}

	/** Reads both folders while preparing, and hands the result over when applying. */
	private static final class Reader extends SimpleReloadListener<Reader.Read> {
		record Read(Map<Identifier, ItemStack> books, List<BookData.Found> found) {
		}

		@Override
		protected Read prepare(PreparableReloadListener.SharedState state) {
			ResourceManager manager = state.resourceManager();
			HolderLookup.Provider registries = state.get(ResourceLoader.REGISTRY_LOOKUP_KEY);
			Map<Identifier, ItemStack> read = new LinkedHashMap<>();
			for (Map.Entry<Identifier, Resource> file : manager.listResources(BookData.BOOKS,
					location -> location.getPath().endsWith(".json")).entrySet()) {
				// Files that fail to read or parse are logged and left out, and the reload carries
				// on.
				Identifier id = idOf(file.getKey(), BookData.BOOKS);
				JsonElement json = json(file.getKey(), file.getValue());
				if (json == null) continue;
				BookData.readBook(json, registries)
					.resultOrPartial(error -> Scribe.LOGGER.warn("Book {} ({}) left out: {}",
						id, file.getKey(), error))
					.ifPresent(book -> read.put(id, book));
			}
			List<BookData.Found> foundBooks = new ArrayList<>();
			// This runs after the books are read, so entries naming an unknown book can be warned
			// about.
			for (Map.Entry<Identifier, Resource> file : manager.listResources(BookData.FOUND,
					location -> location.getPath().endsWith(".json")).entrySet()) {
				JsonElement json = json(file.getKey(), file.getValue());
				if (json == null) continue;
				BookData.readFound(json)
					.resultOrPartial(error -> Scribe.LOGGER.warn("Found book {} left out: {}",
						file.getKey(), error))
					.ifPresent(entry -> {
						// Kept anyway: it drops nothing while no pack has the book
						if (!read.containsKey(entry.book()))
							Scribe.LOGGER.warn("Found book {} names {}, which no data pack has",
								file.getKey(), entry.book());
						foundBooks.add(entry);
					});
			}
			return new Read(read, foundBooks);
		}

		@Override
		protected void apply(Read read, PreparableReloadListener.SharedState state) {
			ScribeBooks.set(read.books(), read.found());
			// Nothing is logged when no pack has books, even though the maps are still replaced.
			if (!read.books().isEmpty()) {
				Scribe.LOGGER.info("Books from data packs: {}, found in loot tables: {}",
					read.books().size(), read.found().size());
			}
		}

		/**
		 * Any exception while opening or parsing turns into a warning and null, so one bad file
		 * cannot stop the reload.
		 */
		private static @Nullable JsonElement json(Identifier file, Resource resource) {
			try (java.io.Reader reader = resource.openAsReader()) {
				return JsonParser.parseReader(reader);
			} catch (Exception e) {
				Scribe.LOGGER.warn("Could not read {}: {}", file, e.toString());
				return null;
			}
		}
	}

	static Identifier idOf(Identifier file, String folder) {
		String path = file.getPath();
		// This strips the folder, its slash and ".json". For "scribe_book/tale.json" that is
		// substring(12, 16), which gives "tale".
		path = path.substring(folder.length() + 1, path.length() - ".json".length());
		return Identifier.fromNamespaceAndPath(file.getNamespace(), path);
	}
}
