// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.loot.v3;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

/** Loot table events: a table as it is loaded, and the drops of each roll. */
public final class LootTableEvents {
	/** Each loot table as it is loaded, before it is built. */
	public static final Event<Modify> MODIFY = EventFactory.createArrayBacked(Modify.class, listeners -> (key, tableBuilder, source, registries) -> {
		for (Modify listener : listeners) {
			listener.modifyLootTable(key, tableBuilder, source, registries);
		}
	});

	/** The drops of each roll of a table, which listeners may change. */
	public static final Event<ModifyDrops> MODIFY_DROPS = EventFactory.createArrayBacked(ModifyDrops.class, listeners -> (entry, context, drops) -> {
		for (ModifyDrops listener : listeners) {
			listener.modifyLootTableDrops(entry, context, drops);
		}
	});

	private LootTableEvents() {
	}

	@FunctionalInterface
	public interface Modify {
		void modifyLootTable(ResourceKey<LootTable> key, LootTable.Builder tableBuilder, LootTableSource source, HolderLookup.Provider registries);
	}

	@FunctionalInterface
	public interface ModifyDrops {
		void modifyLootTableDrops(Holder<LootTable> entry, LootContext context, List<ItemStack> drops);
	}
}
