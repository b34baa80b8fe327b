// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** More codecs. */
public final class ExtraCodecs {
	private ExtraCodecs() {
	}

	/** A list codec that refuses an empty list. */
	public static <T> Codec<List<T>> nonEmptyList(Codec<List<T>> codec) {
		return codec.flatXmap(
			list -> list.isEmpty() ? DataResult.error(() -> "List must have contents") : DataResult.success(list),
			list -> list.isEmpty() ? DataResult.error(() -> "List must have contents") : DataResult.success(list));
	}

	/** Ids mapped to values (codecs), filled while the game starts and read when models load. */
	public static final class LateBoundIdMapper<I, V> {
		private final java.util.Map<I, V> byId = new java.util.HashMap<>();
		private final java.util.Map<V, I> idOf = new java.util.HashMap<>();

		public LateBoundIdMapper<I, V> put(I id, V value) {
			if (byId.containsKey(id)) {
				throw new IllegalArgumentException("Duplicate id " + id);
			}
			byId.put(id, value);
			idOf.put(value, id);
			return this;
		}

		public @org.jspecify.annotations.Nullable V get(I id) {
			return byId.get(id);
		}

		public @org.jspecify.annotations.Nullable I getId(V value) {
			return idOf.get(value);
		}
	}
}
