// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.List;

import net.minecraft.resources.ResourceKey;

/** A set of registries, found by their keys. */
public interface RegistryAccess extends HolderLookup.Provider {
	/** The registry itself. */
	@Override
	<T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);

	static RegistryAccess of(List<? extends Registry<?>> registries) {
		List<Registry<?>> all = List.copyOf(registries);
		return new RegistryAccess() {
			@Override
			@SuppressWarnings("unchecked")
			public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
				for (Registry<?> registry : all) {
					if (registry.key().equals(key)) {
						return (Registry<T>) registry;
					}
				}
				throw new IllegalStateException("Missing registry: " + key.identifier());
			}
		};
	}
}
