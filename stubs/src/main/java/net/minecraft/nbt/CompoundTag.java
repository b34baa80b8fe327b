// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import org.jspecify.annotations.Nullable;

/** A map of named values. */
public class CompoundTag implements Tag {
	/** A compound in any format: a map. */
	public static final Codec<CompoundTag> CODEC = new Codec<>() {
		@Override
		public <T> com.mojang.serialization.DataResult<com.mojang.datafixers.util.Pair<CompoundTag, T>> decode(DynamicOps<T> ops, T input) {
			return ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag tag
				? com.mojang.serialization.DataResult.success(com.mojang.datafixers.util.Pair.of(tag, ops.empty()))
				: com.mojang.serialization.DataResult.error(() -> "Not a compound tag: " + input);
		}

		@Override
		public <T> com.mojang.serialization.DataResult<T> encode(CompoundTag input, DynamicOps<T> ops, T prefix) {
			return com.mojang.serialization.DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
		}
	};

	/**
	 * Insertion order is kept, so keySet and toString give keys in the order they were put; the
	 * game's compound uses a hash map with no set order.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	public @Nullable Tag put(String key, Tag value) {
		return tags.put(key, value);
	}

	public void putString(String key, String value) {
		tags.put(key, new StringTag(value));
	}

	public void putInt(String key, int value) {
		tags.put(key, new NumericTag(value));
	}

	public void putBoolean(String key, boolean value) {
		tags.put(key, new NumericTag((byte) (value ? 1 : 0)));
	}

	public @Nullable Tag get(String key) {
		return tags.get(key);
	}

	public boolean contains(String key) {
		return tags.containsKey(key);
	}

	public void remove(String key) {
		tags.remove(key);
	}

	public Set<String> keySet() {
		return tags.keySet();
	}

	public int size() {
		return tags.size();
	}

	public boolean isEmpty() {
		return tags.isEmpty();
	}

	public Optional<CompoundTag> getCompound(String key) {
		return tags.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
	}

	public CompoundTag getCompoundOrEmpty(String key) {
		return getCompound(key).orElseGet(CompoundTag::new);
	}

	public Optional<ListTag> getList(String key) {
		return tags.get(key) instanceof ListTag tag ? Optional.of(tag) : Optional.empty();
	}

	public Optional<String> getString(String key) {
		return tags.get(key) instanceof StringTag tag ? Optional.of(tag.value()) : Optional.empty();
	}

	public String getStringOr(String key, String fallback) {
		return getString(key).orElse(fallback);
	}

	private Optional<Number> number(String key) {
		return tags.get(key) instanceof NumericTag tag ? Optional.of(tag.box()) : Optional.empty();
	}

	public Optional<Integer> getInt(String key) {
		return number(key).map(Number::intValue);
	}

	public int getIntOr(String key, int fallback) {
		return getInt(key).orElse(fallback);
	}

	public Optional<Long> getLong(String key) {
		return number(key).map(Number::longValue);
	}

	public Optional<Float> getFloat(String key) {
		return number(key).map(Number::floatValue);
	}

	public Optional<Boolean> getBoolean(String key) {
		return number(key).map(n -> n.byteValue() != 0);
	}

	public boolean getBooleanOr(String key, boolean fallback) {
		return getBoolean(key).orElse(fallback);
	}

	/** Writes {@code value} under {@code key} with the codec. */
	public <T> void store(String key, Codec<T> codec, T value) {
		store(key, codec, NbtOps.INSTANCE, value);
	}

	public <T> void store(String key, Codec<T> codec, DynamicOps<Tag> ops, T value) {
		// A value the codec cannot encode leaves the key unchanged here, where the game's store
		// throws.
		codec.encodeStart(ops, value).result().ifPresent(tag -> tags.put(key, tag));
	}

	/** Reads the value under {@code key} with the codec; empty when missing or unreadable. */
	public <T> Optional<T> read(String key, Codec<T> codec) {
		return read(key, codec, NbtOps.INSTANCE);
	}

	public <T> Optional<T> read(String key, Codec<T> codec, DynamicOps<Tag> ops) {
		Tag tag = tags.get(key);
		return tag == null ? Optional.empty() : codec.parse(ops, tag).result();
	}

	/** Copies every value of {@code other} in; compounds under the same key are merged. */
	public CompoundTag merge(CompoundTag other) {
		for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
			if (entry.getValue() instanceof CompoundTag inner && tags.get(entry.getKey()) instanceof CompoundTag mine) {
				mine.merge(inner);
			} else {
				tags.put(entry.getKey(), entry.getValue().copy());
			}
		}
		return this;
	}

	@Override
	public CompoundTag copy() {
		CompoundTag copy = new CompoundTag();
		tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
		return copy;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CompoundTag tag && tag.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("{");
		// Keys are always written bare, unlike the game's text form, which quotes keys that hold
		// characters outside its plain set.
		tags.forEach((key, value) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(value));
		return text.append('}').toString();
	}
}
