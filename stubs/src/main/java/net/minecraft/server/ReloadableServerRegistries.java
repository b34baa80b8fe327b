// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableSource;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The registries that each data load makes anew: the loot tables, from data/<ns>/loot_table/<path>.json:
 * {"pools": [{"rolls": 1 | {"min": 1, "max": 3}, "entries": [{"type": "minecraft:item", "name": "minecraft:book",
 * "weight": 1, "functions": [...]} | {"type": "minecraft:empty", "weight": 1}], "functions": [...]}],
 * "functions": [...]}. A table that does not read is logged and left out.
 */
public final class ReloadableServerRegistries {
	private static final Logger LOGGER = LoggerFactory.getLogger("ReloadableServerRegistries");
	private static final String LOOT_TABLES = "loot_table";

	private ReloadableServerRegistries() {
	}

	/** Reads the loot tables; each goes through LootTableEvents.MODIFY before it is built. */
	public static Holder load(ResourceManager resources, List<? extends Registry<?>> builtInRegistries) {
		Registry<LootTable> tables = new Registry<>(Registries.LOOT_TABLE);
		List<Registry<?>> all = new ArrayList<>(builtInRegistries);
		all.add(tables);
		RegistryAccess lookup = RegistryAccess.of(all);
		for (Map.Entry<Identifier, List<Resource>> file : resources.listResourceStacks(LOOT_TABLES, id -> id.getPath().endsWith(".json")).entrySet()) {
			String path = file.getKey().getPath();
			Identifier id = Identifier.fromNamespaceAndPath(file.getKey().getNamespace(), path.substring(LOOT_TABLES.length() + 1, path.length() - 5));
			ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, id);
			List<Resource> stack = file.getValue();
			Resource top = stack.getLast();
			LootTableSource source = top.source().isBuiltin()
				? top.sourcePackId().equals("vanilla") ? LootTableSource.VANILLA : LootTableSource.MOD
				: stack.stream().anyMatch(resource -> resource.source().isBuiltin()) ? LootTableSource.REPLACED : LootTableSource.DATA_PACK;
			try (Reader reader = top.openAsReader()) {
				LootTable.Builder table = read(JsonParser.parseReader(reader).getAsJsonObject());
				LootTableEvents.MODIFY.invoker().modifyLootTable(key, table, source, lookup);
				Registry.register(tables, id, table.build(key));
			} catch (Exception e) {
				LOGGER.error("Couldn't load loot table {} from {}: {}", id, top.sourcePackId(), e.toString());
			}
		}
		return new Holder(lookup, tables);
	}

	private static LootTable.Builder read(JsonObject json) {
		LootTable.Builder table = LootTable.lootTable();
		if (json.has("pools")) {
			for (JsonElement element : json.getAsJsonArray("pools")) {
				JsonObject pool = element.getAsJsonObject();
				JsonElement rolls = pool.get("rolls");
				// Keys of a pool other than rolls, entries and functions, such as conditions and
				// bonus_rolls, are not read in this stub, unlike the game, which applies them.
				int min = rolls.isJsonObject() ? rolls.getAsJsonObject().get("min").getAsInt() : rolls.getAsInt();
				int max = rolls.isJsonObject() ? rolls.getAsJsonObject().get("max").getAsInt() : min;
				List<LootPool.Entry> entries = new ArrayList<>();
				// Only minecraft:item and minecraft:empty entries are read here; any other type
				// the game reads, such as minecraft:tag or minecraft:loot_table, throws, so the
				// whole table is left out.
				for (JsonElement e : pool.getAsJsonArray("entries")) {
					JsonObject entry = e.getAsJsonObject();
					String type = entry.get("type").getAsString();
					int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
					Item item = null;
					if (type.equals("minecraft:item")) {
						item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
						if (item == null) {
							throw new IllegalArgumentException("Unknown item " + entry.get("name"));
						}
					} else if (!type.equals("minecraft:empty")) {
						throw new IllegalArgumentException("Unknown entry type " + type);
					}
					entries.add(new LootPool.Entry(item, weight, functions(entry)));
				}
				table.withPool(new LootPool(min, max, entries, functions(pool)));
			}
		}
		functions(json).forEach(table::apply);
		return table;
	}

	private static List<LootItemFunction> functions(JsonObject json) {
		if (!json.has("functions")) {
			return List.of();
		}
		return LootItemFunction.CODEC.listOf().parse(JsonOps.INSTANCE, json.get("functions")).getOrThrow(IllegalArgumentException::new);
	}

	/** The reloaded registries of one data load. */
	public static final class Holder {
		private final HolderLookup.Provider lookup;
		private final Registry<LootTable> lootTables;

		Holder(HolderLookup.Provider lookup, Registry<LootTable> lootTables) {
			this.lookup = lookup;
			this.lootTables = lootTables;
		}

		public HolderLookup.Provider lookup() {
			return lookup;
		}

		/** The table, or LootTable.EMPTY when there is none. */
		public LootTable getLootTable(ResourceKey<LootTable> key) {
			LootTable table = lootTables.getValue(key.identifier());
			return table == null ? LootTable.EMPTY : table;
		}
	}
}
