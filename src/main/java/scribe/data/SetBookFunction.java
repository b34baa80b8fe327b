package scribe.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

import scribe.Scribe;

/**
 * Replaces a loot stack with a data-pack book, keeping the stack's count (at least one).
 *
 * <pre>{@code
 * { "function": "scribe:set_book", "book": "scribe:tale", "generation": 3 }
 * }</pre>
 *
 * <p>"generation" is optional and must be in 0..3. Without it the book keeps the generation the data
 * pack gave it. When no data pack has the book, the stack is left unchanged.
 */
public final class SetBookFunction extends LootItemConditionalFunction {
	/**
	 * Unlike book files, which clamp, a generation outside 0..3 fails to decode here.
	 */
	public static final MapCodec<SetBookFunction> CODEC = RecordCodecBuilder.mapCodec(i -> commonFields(i).and(i.group(
		Identifier.CODEC.fieldOf("book").forGetter(f -> f.book),
		Codec.intRange(0, 3).optionalFieldOf("generation").forGetter(f -> f.generation)
	)).apply(i, SetBookFunction::new));

	private final Identifier book;
	private final Optional<Integer> generation;

	private SetBookFunction(Optional<Holder<LootItemCondition>> conditions, Identifier book, Optional<Integer> generation) {
		super(conditions);
		this.book = book;
		this.generation = generation;
	}

	@Override
	public MapCodec<SetBookFunction> codec() {
		return CODEC;
	}

	@Override
	protected ItemStack run(ItemStack stack, LootContext context) {
		// Each run gets a fresh copy, so the returned stack is not shared.
		ItemStack book = ScribeBooks.book(this.book);
		if (book == null) {
			Scribe.LOGGER.warn("Loot function scribe:set_book: no data pack has the book {}", this.book);
			// The stack is left as it was, and a warning is logged on every roll while the book is
			// missing.
			return stack;
		}
		ItemStack out = BookData.withGeneration(book, generation.map(OptionalInt::of).orElse(OptionalInt.empty()));
		// The count comes from the incoming stack, but is at least 1. A count of 0 gives 1, and 3
		// gives 3.
		out.setCount(Math.max(1, stack.getCount()));
		return out;
	}
}
