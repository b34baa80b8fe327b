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

	public Optional<ResourceKey<T>> unwrapKey() {
		return Optional.ofNullable(key);
	}
}
