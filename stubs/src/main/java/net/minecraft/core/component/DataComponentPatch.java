// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import org.jspecify.annotations.Nullable;

/**
 * Changes to an item's data components: values set, and types removed (an empty Optional).
 * In data: {"minecraft:dye": "red", "!minecraft:lore": {}}.
 */
public final class DataComponentPatch {
	public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
			return ops.getMap(input).flatMap(map -> {
				Builder builder = builder();
				for (Map.Entry<String, T> entry : map.entrySet()) {
					boolean removal = entry.getKey().startsWith("!");
					String id = removal ? entry.getKey().substring(1) : entry.getKey();
					DataComponentType type = DataComponentType.byId(id);
					if (type == null) {
						return DataResult.error(() -> "Unknown data component " + id);
					}
					if (removal) {
						builder.remove(type);
						continue;
					}
					DataResult<?> value = type.codec().parse(ops, entry.getValue());
					if (value.result().isEmpty()) {
						return DataResult.error(() -> "Bad value of " + id + ": " + entry.getValue());
					}
					builder.set(type, value.result().get());
				}
				return DataResult.success(Pair.of(builder.build(), input));
			});
		}

		@Override
		public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
			Map<String, T> map = new LinkedHashMap<>();
			// A value whose codec fails to encode is silently left out, while the game's codec
			// reports the error.
			for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.changes.entrySet()) {
				DataComponentType type = entry.getKey();
				if (entry.getValue().isEmpty()) {
					map.put("!" + type, ops.createMap(Map.of()));
				} else {
					((Codec) type.codec()).encodeStart(ops, entry.getValue().get()).result().ifPresent(value -> map.put(type.toString(), (T) value));
				}
			}
			return DataResult.success(ops.createMap(map));
		}
	};

	private final Map<DataComponentType<?>, Optional<?>> changes;

	private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
		this.changes = changes;
	}

	public static Builder builder() {
		return new Builder();
	}

	/** The changes: a value set, or empty for a type removed. */
	public Map<DataComponentType<?>, Optional<?>> entrySet() {
		return changes;
	}

	public boolean isEmpty() {
		return changes.isEmpty();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DataComponentPatch patch && patch.changes.equals(changes);
	}

	@Override
	public int hashCode() {
		return changes.hashCode();
	}

	@Override
	public String toString() {
		return changes.toString();
	}

	public static final class Builder {
		private final Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();

		public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
			// A null value records a removal, just as remove() does; the game's builder takes no
			// null here.
			changes.put(type, Optional.ofNullable(value));
			return this;
		}

		public <T> Builder remove(DataComponentType<T> type) {
			changes.put(type, Optional.empty());
			return this;
		}

		public DataComponentPatch build() {
			return changes.isEmpty() ? EMPTY : new DataComponentPatch(java.util.Collections.unmodifiableMap(new LinkedHashMap<>(changes)));
		}
	}
}
