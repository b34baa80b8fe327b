// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A tag of a registry: a named set of its entries, read from data/<ns>/tags/<registry>/<path>.json. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
	public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
		return new TagKey<>(registry, location);
	}

	@Override
	public String toString() {
		return "TagKey[" + registry.identifier() + " / " + location + "]";
	}
}
