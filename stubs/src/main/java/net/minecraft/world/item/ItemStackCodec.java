// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * A stack as data: {"id": "minecraft:written_book", "count": 2 (left out when 1), "components": {"minecraft:...":
 * ...}}. A component without a codec cannot be written; the optional form writes the empty stack as {}.
 */
final class ItemStackCodec implements Codec<ItemStack> {
	private final boolean optional;

	ItemStackCodec(boolean optional) {
		this.optional = optional;
	}

	@Override
	public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
		return ops.getMap(input).flatMap(map -> {
			if (optional && map.isEmpty()) {
				return DataResult.success(Pair.of(ItemStack.EMPTY, ops.empty()));
			}
			if (!map.containsKey("id")) {
				return DataResult.error(() -> "No key id in " + map.keySet());
			}
			String name = ops.getStringValue(map.get("id")).result().orElse("");
			Identifier id = Identifier.tryParse(name);
			Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
			if (item == null || item == Items.AIR) {
				return DataResult.error(() -> "Unknown item: " + name);
			}
			// Any positive count is accepted, where the game limits it to 1 through 99; a count
			// that is not a number becomes 0 and fails below.
			int count = map.containsKey("count") ? ops.getNumberValue(map.get("count")).result().orElse(0).intValue() : 1;
			if (count <= 0) {
				return DataResult.error(() -> "Item count must be positive: " + count);
			}
			ItemStack stack = new ItemStack(item, count);
			if (map.containsKey("components")) {
				DataResult<Map<String, T>> components = ops.getMap(map.get("components"));
				if (components.result().isEmpty()) {
					return DataResult.error(() -> "components is not a map");
				}
				for (Map.Entry<String, T> entry : components.result().get().entrySet()) {
					// A "!" key, which the game uses to remove a default component, does not parse
					// here and fails as an unknown component.
					Identifier typeId = Identifier.tryParse(entry.getKey());
					DataComponentType<?> type = typeId == null ? null : DataComponentType.byId(typeId.toString());
					if (type == null) {
						return DataResult.error(() -> "Unknown component: " + entry.getKey());
					}
					DataResult<?> value = read(type, ops, entry.getValue(), stack);
					if (value.result().isEmpty()) {
						return value.map(v -> null);
					}
				}
			}
			return DataResult.success(Pair.of(stack, ops.empty()));
		});
	}

	private static <C, T> DataResult<C> read(DataComponentType<C> type, DynamicOps<T> ops, T value, ItemStack stack) {
		DataResult<C> read = type.codec().parse(ops, value);
		read.result().ifPresent(component -> stack.set(type, component));
		StringBuilder error = new StringBuilder();
		return read.resultOrPartial(error::append).isPresent() ? read : DataResult.error(() -> type + ": " + error);
	}

	@Override
	public <T> DataResult<T> encode(ItemStack input, DynamicOps<T> ops, T prefix) {
		if (input.isEmpty()) {
			return optional ? DataResult.success(ops.createMap(Map.of())) : DataResult.error(() -> "An empty stack cannot be written here");
		}
		Map<String, T> map = new LinkedHashMap<>();
		map.put("id", ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(input.getItem()))));
		if (input.getCount() != 1) {
			map.put("count", ops.createNumeric(input.getCount()));
		}
		Map<String, T> components = new LinkedHashMap<>();
		for (Map.Entry<DataComponentType<?>, Object> entry : input.getComponents().entrySet()) {
			// The stack's removed defaults are left out, while the game writes them as "!" keys.
			if (entry.getValue().equals(input.getItem().components().get(entry.getKey()))) {
				continue; // the item's default is not written
			}
			DataResult<T> written = write(entry.getKey(), entry.getValue(), ops);
			if (written.result().isEmpty()) {
				return written;
			}
			components.put(entry.getKey().toString(), written.result().get());
		}
		if (!components.isEmpty()) {
			map.put("components", ops.createMap(components));
		}
		return DataResult.success(ops.createMap(map));
	}

	@SuppressWarnings("unchecked")
	private static <C, T> DataResult<T> write(DataComponentType<C> type, Object value, DynamicOps<T> ops) {
		return type.codec().encodeStart(ops, (C) value);
	}
}
