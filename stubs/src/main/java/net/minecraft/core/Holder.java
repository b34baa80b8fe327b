// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

/** A registry entry with its key, or a plain value with none; equal when value and key are. */
public class Holder<T> {
	private final T value;
	private final @Nullable ResourceKey<T> key;

	public Holder(T value, @Nullable ResourceKey<T> key) {
		this.value = value;
		this.key = key;
	}

	public T value() {
		return value;
	}

	public @Nullable ResourceKey<T> key() {
		return key;
	}

	public static <T> Holder<T> direct(T value) {
		return new Holder<>(value, null);
	}

	/** Whether the value is in the tag, as the registry of the tag has it bound. */
	@SuppressWarnings("unchecked")
	public boolean is(net.minecraft.tags.TagKey<T> tag) {
		for (Registry<?> registry : net.minecraft.core.registries.BuiltInRegistries.all()) {
			if (registry.key().equals(tag.registry())) {
				return ((Registry<T>) registry).isInTag(tag, value);
			}
		}
		return false;
	}

	public boolean is(ResourceKey<T> other) {
		return other.equals(key);
	}

	public Optional<ResourceKey<T>> unwrapKey() {
		return Optional.ofNullable(key);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Holder<?> holder && Objects.equals(value, holder.value) && Objects.equals(key, holder.key);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, key);
	}

	@Override
	public String toString() {
		return "Holder[value=" + value + ", key=" + key + "]";
	}

	/** An entry of a registry, always with its key. */
	public static final class Reference<T> extends Holder<T> {
		public Reference(T value, ResourceKey<T> key) {
			super(value, key);
		}

		@Override
		public ResourceKey<T> key() {
			return Objects.requireNonNull(super.key());
		}
	}
}
