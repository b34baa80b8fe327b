// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

/** Loot functions and conditions are maps whose type field names their codec in a registry. */
public final class LootCodecs {
	private LootCodecs() {
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static <T> Codec<T> dispatch(String typeField, Registry<MapCodec<? extends T>> types, Function<T, MapCodec<? extends T>> codecOf) {
		return new Codec<>() {
			@Override
			public <O> DataResult<Pair<T, O>> decode(DynamicOps<O> ops, O input) {
				return ops.getMap(input).flatMap(map -> {
					O type = map.get(typeField);
					if (type == null) {
						return DataResult.error(() -> "No key " + typeField + " in " + map.keySet());
					}
					return ops.getStringValue(type).flatMap(name -> {
						Identifier id = Identifier.tryParse(name);
						MapCodec<? extends T> codec = id == null ? null : types.getValue(id);
						if (codec == null) {
							return DataResult.error(() -> "Unknown " + typeField + " type: " + name);
						}
						return ((MapCodec<T>) codec).decode(ops, map).map(value -> Pair.of(value, ops.empty()));
					});
				});
			}

			@Override
			public <O> DataResult<O> encode(T input, DynamicOps<O> ops, O prefix) {
				MapCodec codec = codecOf.apply(input);
				Identifier id = types.getKey(codec);
				if (id == null) {
					return DataResult.error(() -> "Unregistered " + typeField + " type: " + input);
				}
				Map<String, O> fields = new LinkedHashMap<>();
				fields.put(typeField, ops.createString(id.toString()));
				return ((DataResult<Map<String, O>>) codec.encode(input, ops, fields)).map(ops::createMap);
			}
		};
	}
}
