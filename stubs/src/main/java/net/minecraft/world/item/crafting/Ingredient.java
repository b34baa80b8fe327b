// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/** The items that may stand in one slot of a recipe: an item id, or a list of them, in data. */
public final class Ingredient implements Predicate<ItemStack> {
	private static final Codec<Item> ITEM = Identifier.CODEC.flatXmap(
		id -> BuiltInRegistries.ITEM.containsKey(id) ? DataResult.success(BuiltInRegistries.ITEM.getValue(id)) : DataResult.error(() -> "Unknown item: " + id),
		item -> DataResult.success(BuiltInRegistries.ITEM.getKey(item)));
	private static final Codec<List<Item>> ITEMS = ITEM.listOf();
	/** One item id, or a list of them. */
	public static final Codec<Ingredient> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getList(input).result().isPresent()
				? ITEMS.decode(ops, input).map(p -> Pair.of(new Ingredient(p.getFirst()), p.getSecond()))
				: ITEM.decode(ops, input).map(p -> Pair.of(Ingredient.of(p.getFirst()), p.getSecond()));
		}

		@Override
		public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
			return ingredient.items.size() == 1 ? ITEM.encode(ingredient.items.get(0), ops, prefix) : ITEMS.encode(ingredient.items, ops, prefix);
		}
	};
	private static final StreamCodec<ByteBuf, List<String>> IDS = ByteBufCodecs.stringUtf8(256).apply(ByteBufCodecs.list(Integer.MAX_VALUE));
	public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
		(buf, ingredient) -> IDS.encode(buf, ingredient.items.stream().map(item -> BuiltInRegistries.ITEM.getKey(item).toString()).toList()),
		buf -> new Ingredient(IDS.decode(buf).stream().map(id -> BuiltInRegistries.ITEM.getValue(Identifier.parse(id))).toList()));
	public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> OPTIONAL_CONTENTS_STREAM_CODEC = ByteBufCodecs.optional(CONTENTS_STREAM_CODEC);

	private final List<Item> items;

	private Ingredient(List<Item> items) {
		this.items = List.copyOf(items);
	}

	public static Ingredient of(Item... items) {
		return new Ingredient(List.of(items));
	}

	@Override
	public boolean test(ItemStack stack) {
		return items.contains(stack.getItem()) && !stack.isEmpty();
	}

	public static boolean testOptionalIngredient(Optional<Ingredient> ingredient, ItemStack stack) {
		return ingredient.map(i -> i.test(stack)).orElse(stack.isEmpty());
	}

	public SlotDisplay display() {
		return new SlotDisplay.Composite(items.stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
	}

	public static SlotDisplay optionalIngredientToDisplay(Optional<Ingredient> ingredient) {
		return ingredient.map(Ingredient::display).orElse(SlotDisplay.Empty.INSTANCE);
	}
}
