/*
 * A loot function that samples how many dyes to use, draws that many colors at random from a
 * palette, and blends them onto the stack's current dye in one step. ColorSetup registers
 * MAP_CODEC as its loot function type, so loot tables build it from JSON.
 */
package scribe.colors;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.IntProviders;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Loot function that dyes one stack with a random number of dyes of random colors, drawn from
 * every dye or from the listed ones, blended onto the stack's existing dye.
 */
public final class RandomDyeFunction extends LootItemConditionalFunction {

	/** The most dyes one roll may apply. */
	public static final int MOST_DYES = 8;

	private static final List<DyeColor> EVERY_DYE = List.of(DyeColor.values());

	/**
	 * The codec limits the dyes provider to the range zero to MOST_DYES and accepts a from list
	 * only when it is non-empty, so run never calls nextInt with a zero bound.
	 */
	public static final MapCodec<RandomDyeFunction> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> commonFields(instance)
		.and(instance.group(
			IntProviders.codec(0, MOST_DYES).fieldOf("dyes").forGetter(RandomDyeFunction::dyes),
			ExtraCodecs.nonEmptyList(DyeColor.CODEC.listOf()).optionalFieldOf("from").forGetter(RandomDyeFunction::from)
		))
		.apply(instance, RandomDyeFunction::new));

	private final IntProvider dyes;
	private final Optional<List<DyeColor>> from;

	private RandomDyeFunction(Optional<Holder<LootItemCondition>> conditions, IntProvider dyes, Optional<List<DyeColor>> from) {
		super(conditions);

		this.dyes = dyes;
		this.from = from;
	}

	public IntProvider dyes() {
		return this.dyes;
	}

	public Optional<List<DyeColor>> from() {
		return this.from;
	}

	@Override
	public MapCodec<RandomDyeFunction> codec() {
		return MAP_CODEC;
	}

	@Override
	protected ItemStack run(ItemStack stack, LootContext context) {
		RandomSource random = context.getRandom();
		int count = this.dyes.sample(random);

		// A roll of zero returns the stack untouched, whether it was dyed or not.
		if (count <= 0) {
			return stack;
		}

		List<DyeColor> palette = this.from.orElse(EVERY_DYE);
		List<DyeColor> drawn = new ArrayList<>(count);

		// Draws with replacement, so a color can repeat and then weighs more in the blend: three
		// dyes from red and blue may come out red, red, blue.
		while (drawn.size() < count) {
			drawn.add(palette.get(random.nextInt(palette.size())));
		}

		return DyedItemColor.applyDyes(stack, drawn);
	}
}
