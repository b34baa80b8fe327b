// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

import org.jspecify.annotations.Nullable;

/**
 * A pool of a loot table: it rolls from {@code minRolls} to {@code maxRolls} times, and each roll picks one entry
 * by weight. An entry is an item with its functions, or nothing ({@code item} null).
 */
public record LootPool(int minRolls, int maxRolls, List<Entry> entries, List<LootItemFunction> functions) {
	public record Entry(@Nullable Item item, int weight, List<LootItemFunction> functions) {
	}

	void addRandomItems(LootContext context, List<ItemStack> out) {
		int total = entries.stream().mapToInt(Entry::weight).sum();
		int rolls = minRolls + (maxRolls > minRolls ? context.getRandom().nextInt(maxRolls - minRolls + 1) : 0);
		for (int roll = 0; roll < rolls && total > 0; roll++) {
			int pick = context.getRandom().nextInt(total);
			for (Entry entry : entries) {
				pick -= entry.weight();
				if (pick < 0) {
					if (entry.item() != null) {
						ItemStack stack = new ItemStack(entry.item());
						for (LootItemFunction function : entry.functions()) {
							stack = function.apply(stack, context);
						}
						for (LootItemFunction function : functions) {
							stack = function.apply(stack, context);
						}
						out.add(stack);
					}
					break;
				}
			}
		}
	}

}
