// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

import org.jspecify.annotations.Nullable;

/** A loot table: its pools, then functions applied to every stack it drops. */
public class LootTable {
	public static final LootTable EMPTY = new LootTable(null, List.of(), List.of());

	private final @Nullable ResourceKey<LootTable> key;
	private final List<LootPool> pools;
	private final List<LootItemFunction> functions;

	private LootTable(@Nullable ResourceKey<LootTable> key, List<LootPool> pools, List<LootItemFunction> functions) {
		this.key = key;
		this.pools = List.copyOf(pools);
		this.functions = List.copyOf(functions);
	}

	public static Builder lootTable() {
		return new Builder();
	}

	/** One roll of the table's drops; then LootTableEvents.MODIFY_DROPS, as Fabric fires it. */
	public List<ItemStack> getRandomItems(LootContext context) {
		List<ItemStack> drops = new ArrayList<>();
		for (LootPool pool : pools) {
			List<ItemStack> rolled = new ArrayList<>();
			pool.addRandomItems(context, rolled);
			for (ItemStack stack : rolled) {
				for (LootItemFunction function : functions) {
					stack = function.apply(stack, context);
				}
				drops.add(stack);
			}
		}
		LootTableEvents.MODIFY_DROPS.invoker().modifyLootTableDrops(new Holder<>(this, key), context, drops);
		drops.removeIf(ItemStack::isEmpty);
		return drops;
	}

	/** A table as it is built: from data, then changed by LootTableEvents.MODIFY. */
	public static class Builder {
		private final List<LootPool> pools = new ArrayList<>();
		private final List<LootItemFunction> functions = new ArrayList<>();

		public Builder withPool(LootPool pool) {
			pools.add(pool);
			return this;
		}

		public Builder apply(LootItemFunction.Builder function) {
			functions.add(function.build());
			return this;
		}

		public Builder apply(LootItemFunction function) {
			functions.add(function);
			return this;
		}

		public LootTable build() {
			return new LootTable(null, pools, functions);
		}

		/** The table registered under its key. */
		public LootTable build(ResourceKey<LootTable> key) {
			return new LootTable(key, pools, functions);
		}
	}
}
