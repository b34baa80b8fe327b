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

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/** The items that may stand in one slot of a recipe: an item id, a list of them, or "#" and an item tag, in data. */
public final class Ingredient implements Predicate<ItemStack> {
	private static final Codec<Item> ITEM = Identifier.CODEC.flatXmap(
		id -> BuiltInRegistries.ITEM.containsKey(id) ? DataResult.success(BuiltInRegistries.ITEM.getValue(id)) : DataResult.error(() -> "Unknown item: " + id),
		item -> DataResult.success(BuiltInRegistries.ITEM.getKey(item)));
	private static final Codec<List<Item>> ITEMS = ITEM.listOf();
	/** One item id, or a list of them. */
	public static final Codec<Ingredient> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
			String text = ops.getStringValue(input).result().orElse("");
			if (text.startsWith("#")) {
				Identifier tag = Identifier.tryParse(text.substring(1));
				return tag == null ? DataResult.error(() -> "Bad tag: " + text)
					: DataResult.success(Pair.of(new Ingredient(TagKey.create(Registries.ITEM, tag)), input));
			}
			// An empty list decodes here to an ingredient that takes nothing; the game rejects an
			// empty ingredient.
			return ops.getList(input).result().isPresent()
				? ITEMS.decode(ops, input).map(p -> Pair.of(new Ingredient(p.getFirst()), p.getSecond()))
				: ITEM.decode(ops, input).map(p -> Pair.of(Ingredient.of(p.getFirst()), p.getSecond()));
		}

		@Override
		public <T> DataResult<T> encode(Ingredient ingredient, DynamicOps<T> ops, T prefix) {
			if (ingredient.tag != null) {
				return DataResult.success(ops.createString("#" + ingredient.tag.location()));
			}
			return ingredient.items.size() == 1 ? ITEM.encode(ingredient.items.get(0), ops, prefix) : ITEMS.encode(ingredient.items, ops, prefix);
		}
	};
	private static final StreamCodec<ByteBuf, List<String>> IDS = ByteBufCodecs.stringUtf8(256).apply(ByteBufCodecs.list(Integer.MAX_VALUE));
	/**
	 * This always writes a list of item ids, while the game can send a tag ingredient by its tag.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
		(buf, ingredient) -> IDS.encode(buf, ingredient.items.stream().map(item -> BuiltInRegistries.ITEM.getKey(item).toString()).toList()),
		buf -> new Ingredient(IDS.decode(buf).stream().map(id -> BuiltInRegistries.ITEM.getValue(Identifier.parse(id))).toList()));
	public static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> OPTIONAL_CONTENTS_STREAM_CODEC = ByteBufCodecs.optional(CONTENTS_STREAM_CODEC);

	private final List<Item> items;
	/** The item tag it takes, read when tested (after the data load); null for a list of items. */
	private final @org.jspecify.annotations.Nullable TagKey<Item> tag;

	private Ingredient(List<Item> items) {
		this.items = List.copyOf(items);
		this.tag = null;
	}

	private Ingredient(TagKey<Item> tag) {
		this.items = List.of();
		this.tag = tag;
	}

	public static Ingredient of(Item... items) {
		return new Ingredient(List.of(items));
	}

	public static Ingredient of(java.util.stream.Stream<Item> items) {
		return new Ingredient(items.toList());
	}

	/** The items it takes: those of its tag, or its list. */
	private List<Item> items() {
		return tag != null ? List.copyOf(BuiltInRegistries.ITEM.tagged(tag)) : items;
	}

	@Override
	public boolean test(ItemStack stack) {
		return !stack.isEmpty() && (tag != null ? stack.is(tag) : items.contains(stack.getItem()));
	}

	/** Whether it takes the item. */
	public boolean acceptsItem(Holder<Item> item) {
		return tag != null ? BuiltInRegistries.ITEM.isInTag(tag, item.value()) : items.contains(item.value());
	}

	public static boolean testOptionalIngredient(Optional<Ingredient> ingredient, ItemStack stack) {
		return ingredient.map(i -> i.test(stack)).orElse(stack.isEmpty());
	}

	public SlotDisplay display() {
		// Each item of the tag gets its own slot here, while the game shows a tag ingredient as
		// one tag slot display.
		return new SlotDisplay.Composite(items().stream().<SlotDisplay>map(SlotDisplay.ItemSlotDisplay::new).toList());
	}

	public static SlotDisplay optionalIngredientToDisplay(Optional<Ingredient> ingredient) {
		return ingredient.map(Ingredient::display).orElse(SlotDisplay.Empty.INSTANCE);
	}
}
