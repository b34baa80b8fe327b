// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot.functions;

import java.util.function.BiFunction;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootCodecs;
import net.minecraft.world.level.storage.loot.LootContext;

/** Changes a loot stack; named in data by its "function" type (BuiltInRegistries.LOOT_FUNCTION_TYPE). */
public interface LootItemFunction extends BiFunction<ItemStack, LootContext, ItemStack> {
	Codec<LootItemFunction> CODEC = LootCodecs.dispatch("function", BuiltInRegistries.LOOT_FUNCTION_TYPE, LootItemFunction::codec);

	MapCodec<? extends LootItemFunction> codec();

	/** Makes a function, for code that adds one to a loot table. */
	interface Builder {
		LootItemFunction build();
	}
}
