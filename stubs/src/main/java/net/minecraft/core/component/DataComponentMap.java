// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** A fixed set of data components. */
public final class DataComponentMap implements DataComponentGetter {
	public static final DataComponentMap EMPTY = new DataComponentMap(Map.of());
	private final Map<DataComponentType<?>, Object> values;

	private DataComponentMap(Map<DataComponentType<?>, Object> values) {
		this.values = values;
	}

	public static Builder builder() {
		return new Builder();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> @Nullable T get(DataComponentType<? extends T> type) {
		return (T) values.get(type);
	}

	public boolean has(DataComponentType<?> type) {
		return values.containsKey(type);
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	/** The components, in the order they were set. */
	public Map<DataComponentType<?>, Object> asMap() {
		return values;
	}

	@Override
	public String toString() {
		return values.toString();
	}

	public static final class Builder {
		private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

		/** Sets a component; null leaves it out. */
		public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
			if (value == null) {
				values.remove(type);
			} else {
				values.put(type, value);
			}
			return this;
		}

		public DataComponentMap build() {
			return new DataComponentMap(java.util.Collections.unmodifiableMap(new LinkedHashMap<>(values)));
		}
	}
}
