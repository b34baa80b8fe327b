// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot.functions;

import java.util.Optional;

import com.mojang.datafixers.Products;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A loot function that runs only when its optional condition passes. */
public abstract class LootItemConditionalFunction implements LootItemFunction {
	protected final Optional<Holder<LootItemCondition>> predicates;

	protected LootItemConditionalFunction(Optional<Holder<LootItemCondition>> conditions) {
		this.predicates = conditions;
	}

	/** The "conditions" field that every conditional function has. */
	protected static <T extends LootItemConditionalFunction> Products.P1<RecordCodecBuilder.Mu<T>, Optional<Holder<LootItemCondition>>> commonFields(
			RecordCodecBuilder.Instance<T> instance) {
		return instance.group(LootItemCondition.CODEC.optionalFieldOf("conditions").<T>forGetter(function -> function.predicates));
	}

	@Override
	public abstract MapCodec<? extends LootItemConditionalFunction> codec();

	@Override
	public final ItemStack apply(ItemStack stack, LootContext context) {
		return predicates.map(condition -> condition.value().test(context)).orElse(true) ? run(stack, context) : stack;
	}

	protected abstract ItemStack run(ItemStack stack, LootContext context);
}
