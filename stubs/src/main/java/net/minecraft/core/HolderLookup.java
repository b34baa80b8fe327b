// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.stream.Stream;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** The entries of a registry, by key. */
public interface HolderLookup<T> {
	Stream<ResourceKey<T>> listElementIds();

	/** Every entry, with its key. */
	default Stream<Holder.Reference<T>> listElements() {
		return listElementIds().map(id -> new Holder.Reference<>(get(id).orElseThrow().value(), id));
	}

	/** The entry of that key, if there is one. */
	java.util.Optional<Holder<T>> get(ResourceKey<T> key);

	/** The lookup of one registry. */
	interface RegistryLookup<T> extends HolderLookup<T> {
		/** The entries of the tag, as the last data load bound it; empty when it has none. */
		default java.util.Optional<HolderSet.Named<T>> get(net.minecraft.tags.TagKey<T> tag) {
			return java.util.Optional.empty();
		}

	}

	/** The lookups of several registries: the game's, and after a data load the reloaded ones. */
	interface Provider {
		/** By default the game's built-in registries. */
		default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
			return RegistryAccess.of(BuiltInRegistries.all()).lookupOrThrow(key);
		}

		/** The lookup of that registry, if this provider has it. */
		default <T> java.util.Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
			try {
				return java.util.Optional.of(lookupOrThrow(key));
			} catch (IllegalStateException missing) {
				return java.util.Optional.empty();
			}
		}

		/** The format with registry access; the stand-in's codecs find the registries themselves. */
		default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
			return ops;
		}
	}
}
