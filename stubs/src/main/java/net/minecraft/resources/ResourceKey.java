// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The key of an entry in a registry: the registry's id and the entry's id. */
public record ResourceKey<T>(Identifier registry, Identifier identifier) {
	public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
		return new ResourceKey<>(registry.identifier(), id);
	}

	@Override
	public String toString() {
		return "ResourceKey[" + registry + " / " + identifier + "]";
	}
}
