/*
 * Adds gamemaster-only commands that save the held written book as a JSON file in the world's data
 * pack, set which loot tables it turns up in and at what chance, give saved books to players, and
 * list them. Save and found both get their path from file(), which first creates the pack and its
 * pack.mcmeta when they are missing. Their success messages offer a clickable /reload, because the
 * new files only take effect after a reload. Give and list read their books from ScribeBooks, not
 * from the files directly.
 */
package scribe.command;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.SharedConstants;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.util.InclusiveRange;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import scribe.Scribe;
import scribe.data.BookData;
import scribe.data.ScribeBooks;

/**
 * Books as data-pack files:
 * <p>
 * {@code /scribe book save <name>} writes the written book in the main hand into the world's data pack
 * {@code scribe_books}. After a {@code /reload} it can be given with {@code /scribe book give <name>}, and
 * {@code /scribe book found} sets the loot tables it is found in.
 */
public final class BookCommand {
	/** The data pack the books are written into. */
	public static final String PACK = "scribe_books";

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	private static final SimpleCommandExceptionType HOLD_WRITTEN = new SimpleCommandExceptionType(Component.translatableWithFallback("scribe.cover_edit.hold_written", "Hold a written book in your main hand"));
	/**
	 * Thrown by give when ScribeBooks returns no book for the id.
	 */
	private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(id -> Component.translatableWithFallback("scribe.command.book.unknown", "No data pack has the book %s", String.valueOf(id)));
	private static final DynamicCommandExceptionType FAILED = new DynamicCommandExceptionType(error -> Component.translatableWithFallback("scribe.command.book.failed", "Could not write the data pack: %s", String.valueOf(error)));

	private BookCommand() {
	}

	public static void init() {
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> register(dispatcher));
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// ReloadCommand also registers a "scribe" literal, and Brigadier puts both sets of
		// children under the one node. The FloatArgumentType bounds keep chance within 0 to 1, and
		// 0 means remove. Give without a players argument targets the sender, which fails if the
		// sender is not a player.
		dispatcher.register(Commands.literal("scribe").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.literal("book").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("save")
						.then(Commands.argument("id", IdentifierArgument.id()).executes(c -> save(c.getSource(), IdentifierArgument.getId(c, "id")))))
				.then(Commands.literal("found")
						.then(Commands.argument("id", IdentifierArgument.id()).suggests((c, b) -> SharedSuggestionProvider.suggestResource(ScribeBooks.ids(), b))
								.then(Commands.argument("loot_table", IdentifierArgument.id()).suggests((c, b) -> SharedSuggestionProvider.suggestResource(lootTables(c.getSource().getServer()), b))
										.then(Commands.argument("chance", FloatArgumentType.floatArg(0, 1))
												.executes(c -> found(c.getSource(), IdentifierArgument.getId(c, "id"), IdentifierArgument.getId(c, "loot_table"), FloatArgumentType.getFloat(c, "chance")))))))
				.then(Commands.literal("give")
						.then(Commands.argument("id", IdentifierArgument.id()).suggests((c, b) -> SharedSuggestionProvider.suggestResource(ScribeBooks.ids(), b))
								.executes(c -> give(c.getSource(), IdentifierArgument.getId(c, "id"), List.of(c.getSource().getPlayerOrException())))
								.then(Commands.argument("players", EntityArgument.players())
										.executes(c -> give(c.getSource(), IdentifierArgument.getId(c, "id"), EntityArgument.getPlayers(c, "players"))))))
				.then(Commands.literal("list")
						.executes(c -> list(c.getSource())))));
	}

	/** Every loot table this world has, as suggestions for what a book can be found in. */
	private static List<Identifier> lootTables(net.minecraft.server.MinecraftServer server) {
		// Reads the loot tables from the reloadable registries, so it includes tables that data
		// packs add. Sorting keeps the suggestions in a stable order.
		return server.reloadableRegistries().lookup().lookupOrThrow(Registries.LOOT_TABLE).listElementIds().map(key -> key.identifier()).sorted().toList();
	}

	private static int save(CommandSourceStack source, Identifier id) throws CommandSyntaxException {
		ServerPlayer player = source.getPlayerOrException();
		ItemStack book = player.getMainHandItem();
		// Only stacks with written-book content pass, so a writable book that has not been signed
		// is rejected.
		if (!book.has(DataComponents.WRITTEN_BOOK_CONTENT)) throw HOLD_WRITTEN.create();

		try {
			// For example, id mymod:diary maps to data/mymod/scribe_book/diary.json in the pack.
			// Saving an existing id again overwrites that file.
			Path file = file(source.getServer(), id, "scribe_book");
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(BookData.writeBook(book, source.registryAccess())), StandardCharsets.UTF_8);
		} catch (IOException | RuntimeException e) {
			Scribe.LOGGER.warn("Could not save the book {}", id, e);
			throw FAILED.create(e.getMessage());
		}

		// The true flag also sends the message to other operators.
		source.sendSuccess(() -> Component.translatableWithFallback("scribe.command.book.saved", "Saved %s as %s in this world's data pack \"" + PACK + "\". Run %s to use it.", book.getHoverName(), id.toString(), reload()).withStyle(ChatFormatting.GREEN), true);

		return 1;
	}

	private static int found(CommandSourceStack source, Identifier id, Identifier table, float chance) throws CommandSyntaxException {
		try {
			// Found entries use their own folder, scribe_found_book, with the same namespace and
			// path as the book id.
			Path file = file(source.getServer(), id, "scribe_found_book");
			// Insertion order keeps the existing tables where they were, and a new table goes at
			// the end.
			Map<Identifier, Float> tables = new LinkedHashMap<>();
			OptionalInt generation = OptionalInt.empty();

			if (Files.isRegularFile(file)) {
				JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
				// A file that does not decode is treated as absent, so the rewrite keeps only the
				// new entry. A file that decodes keeps its tables and its generation value.
				BookData.Found before = BookData.readFound(json).result().orElse(null);
				if (before != null) {
					tables.putAll(before.lootTables());
					generation = before.generation();
				}
			}

			// For example, a file holding {a: 0.5} with "found id a 0" becomes empty. A call with
			// chance 0.25 instead replaces the 0.5.
			if (chance <= 0)
				tables.remove(table);
			else
				tables.put(table, chance);

			// When the last table is removed, the file is deleted rather than written with an
			// empty map.
			if (tables.isEmpty()) {
				Files.deleteIfExists(file);
			} else {
				Files.createDirectories(file.getParent());
				Files.writeString(file, GSON.toJson(BookData.writeFound(new BookData.Found(id, tables, generation))), StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			Scribe.LOGGER.warn("Could not save where the book {} is found", id, e);
			throw FAILED.create(e.getMessage());
		}

		// Uses the same chance test as the file update to pick between the removed and found
		// messages.
		if (chance <= 0)
			source.sendSuccess(() -> Component.translatableWithFallback("scribe.command.book.unfound", "%s is no longer found in %s. Run %s to use it.", id.toString(), table.toString(), reload()).withStyle(ChatFormatting.GREEN), true);
		else
			source.sendSuccess(() -> Component.translatableWithFallback("scribe.command.book.found", "%s is found in %s at a chance of %s. Run %s to use it." , id.toString(), table.toString(), String.valueOf(chance), reload()).withStyle(ChatFormatting.GREEN), true);

		return 1;
	}

	private static int give(CommandSourceStack source, Identifier id, Collection<ServerPlayer> targets) throws CommandSyntaxException {
		// Null means no loaded data pack supplies this id.
		ItemStack book = ScribeBooks.book(id);
		if (book == null) throw UNKNOWN.create(id);

		// Each player gets a separate copy, so the stack held by ScribeBooks is never handed out
		// itself. If there is no room in the inventory, placeItemBackInInventory drops the book at
		// the player.
		for (ServerPlayer target : targets) target.getInventory().placeItemBackInInventory(book.copy(), Prediction.SERVER_ONLY);

		Component name = book.getDisplayName();
		// Reuses the vanilla /give messages with a count of 1.
		if (targets.size() == 1)
			source.sendSuccess(() -> Component.translatable("commands.give.success.single", 1, name, targets.iterator().next().getDisplayName()), true);
		else
			source.sendSuccess(() -> Component.translatable("commands.give.success.multiple", 1, name, targets.size()), true);

		// Returns the number of players given a book, the same as /give.
		return targets.size();
	}

	private static int list(CommandSourceStack source) {
		Set<Identifier> ids = ScribeBooks.ids();
		if (ids.isEmpty()) {
			// The false flag keeps this message to the sender only. The 0 return reports that
			// nothing was listed.
			source.sendSuccess(() -> Component.translatableWithFallback("scribe.command.book.none", "No data pack has a book yet. Save the written book in your hand with /scribe book save <name>."), false);

			return 0;
		}

		// Maps each book id to its loot tables. A book with no entry here gets no "found in"
		// suffix.
		Map<Identifier, List<Identifier>> foundIn = ScribeBooks.foundIn();

		source.sendSuccess(() -> Component.translatableWithFallback("scribe.command.book.list", "Books from data packs (%s):", ids.size()).withStyle(ChatFormatting.GOLD), false);
		for (Identifier id : ids) {
			String command = "/scribe book give " + id;
			// Clicking an entry puts its give command into the chat box without running it.
			MutableComponent line = Component.literal(" - " + id).withStyle(style -> style.withClickEvent(new ClickEvent.SuggestCommand(command)).withColor(ChatFormatting.AQUA));

			List<Identifier> tables = foundIn.getOrDefault(id, List.of());
			if (!tables.isEmpty())
				line.append(Component.literal(" ").append(Component.translatableWithFallback("scribe.command.book.found_in", "found in %s", String.join(", ", tables.stream().map(Identifier::toString).toList()))).withStyle(ChatFormatting.GRAY));

			source.sendSuccess(() -> line, false);
		}

		return ids.size();
	}

	private static Component reload() {
		return Component.literal("/reload").withStyle(style -> style.withClickEvent(new ClickEvent.SuggestCommand("/reload")).withColor(ChatFormatting.AQUA).withUnderlined(true));
	}

	/** The file a book id maps to, writing the data pack's metadata when the pack is new. */
	static Path file(MinecraftServer server, Identifier id, String folder) throws IOException {
		// The pack path is made absolute and normalized so the startsWith check below compares
		// paths of the same form.
		Path pack = server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK).toAbsolutePath().normalize();
		// Runs on every call, but it returns at once when pack.mcmeta exists.
		writePackMeta(pack);

		Path data = pack.resolve("data").resolve(id.getNamespace()).resolve(folder);
		// Normalizing folds ".." segments. For example, id ns:../../x resolves to data/x.json,
		// which is not under data/ns/scribe_book, so it is rejected with an IOException.
		Path file = data.resolve(id.getPath() + ".json").normalize();
		if (!file.startsWith(data)) throw new IOException("not a book id: " + id);

		return file;
	}

	/** A data pack with no {@code pack.mcmeta} is not a data pack, so write one with the current data pack version. */
	static void writePackMeta(Path pack) throws IOException {
		Path meta = pack.resolve("pack.mcmeta");
		// An existing pack.mcmeta is never rewritten, even if it names an older pack version.
		if (Files.isRegularFile(meta)) return;

		Files.createDirectories(pack);

		// The supported range is the single current server-data pack version.
		PackMetadataSection section = new PackMetadataSection(Component.literal("Books saved with /scribe book save (Scribe)"), new InclusiveRange<>(SharedConstants.getCurrentVersion().packVersion(PackType.SERVER_DATA)));
		// If encoding fails, getOrThrow throws a runtime exception, which the calling command
		// reports as FAILED.
		JsonElement encoded = PackMetadataSection.SERVER_TYPE.codec().encodeStart(JsonOps.INSTANCE, section).getOrThrow();

		JsonObject file = new JsonObject();
		// The encoded section is placed under the section type's own name, the key the game reads
		// pack metadata from.
		file.add(PackMetadataSection.SERVER_TYPE.name(), encoded);
		Files.writeString(meta, GSON.toJson(file), StandardCharsets.UTF_8);
	}
}
