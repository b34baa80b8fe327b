// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Named values: numbers, flags, strings and nested tags. */
public final class CompoundTag implements Tag {
	private final Map<String, Object> values = new LinkedHashMap<>();

	public void putInt(String key, int value) {
		values.put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.put(key, value);
	}

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, Tag tag) {
		values.put(key, tag);
	}

	public boolean contains(String key) {
		return values.containsKey(key);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public Set<String> keySet() {
		return values.keySet();
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public int getIntOr(String key, int fallback) {
		return values.get(key) instanceof Integer value ? value : fallback;
	}

	public boolean getBooleanOr(String key, boolean fallback) {
		return values.get(key) instanceof Boolean value ? value : fallback;
	}

	public String getStringOr(String key, String fallback) {
		return values.get(key) instanceof String value ? value : fallback;
	}

	public Optional<String> getString(String key) {
		return values.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
	}

	public Optional<CompoundTag> getCompound(String key) {
		return values.get(key) instanceof CompoundTag value ? Optional.of(value) : Optional.empty();
	}

	@Override
	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value));
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CompoundTag tag && values.equals(tag.values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder("{");
		values.forEach((key, value) -> out.append(out.length() > 1 ? "," : "").append(key).append(':')
			.append(value instanceof String ? "\"" + value + "\"" : value));
		return out.append('}').toString();
	}
}
