// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/** A stack to make, as recipes and loot name one: {"id": "minecraft:book", "count": 1, "components": {...}}. */
public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
	public static final Codec<Holder<Item>> ITEM_CODEC = Identifier.CODEC.flatXmap(
		id -> BuiltInRegistries.ITEM.containsKey(id) ? DataResult.success(BuiltInRegistries.ITEM.getValue(id).builtInRegistryHolder()) : DataResult.error(() -> "Unknown item: " + id),
		holder -> DataResult.success(BuiltInRegistries.ITEM.getKey(holder.value())));
	public static final Codec<ItemStackTemplate> CODEC = RecordCodecBuilder.create(i -> i.group(
		ITEM_CODEC.fieldOf("id").forGetter(ItemStackTemplate::item),
		Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStackTemplate::count),
		DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStackTemplate::components)
	).apply(i, ItemStackTemplate::new));
	/** The stand-in hands recipes over in process, so a template is never written to bytes. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.of(
		(buf, template) -> {
			throw new UnsupportedOperationException("recipes are not encoded in the stand-in");
		}, buf -> {
			throw new UnsupportedOperationException("recipes are not encoded in the stand-in");
		});

	public ItemStackTemplate(Item item) {
		this(item.builtInRegistryHolder(), 1, DataComponentPatch.EMPTY);
	}

	public ItemStackTemplate(Item item, int count) {
		this(item.builtInRegistryHolder(), count, DataComponentPatch.EMPTY);
	}

	/** A new stack of this template. */
	public ItemStack create() {
		ItemStack stack = new ItemStack(item.value(), count);
		stack.applyComponents(components);
		return stack;
	}
}
