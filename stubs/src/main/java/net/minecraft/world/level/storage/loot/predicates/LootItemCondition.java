// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot.predicates;

import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.storage.loot.LootCodecs;
import net.minecraft.world.level.storage.loot.LootContext;

/** A test on a loot roll, named in data by its "condition" type. */
public interface LootItemCondition extends Predicate<LootContext> {
	Codec<LootItemCondition> DIRECT_CODEC = LootCodecs.dispatch("condition", BuiltInRegistries.LOOT_CONDITION_TYPE, LootItemCondition::codec);
	Codec<Holder<LootItemCondition>> CODEC = DIRECT_CODEC.xmap(Holder::direct, Holder::value);

	MapCodec<? extends LootItemCondition> codec();
}
