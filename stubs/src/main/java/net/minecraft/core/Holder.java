// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

/** A registry entry with its key, or a plain value with none. */
public record Holder<T>(T value, @Nullable ResourceKey<T> key) {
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

	/** An entry of a registry, as a lookup lists it: its value and its key. */
	public record Reference<T>(T value, ResourceKey<T> key) {
	}
}
