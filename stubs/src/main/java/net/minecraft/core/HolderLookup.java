// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

/** Looks up registry entries. */
public interface HolderLookup<T> {
	/** The registries, as codecs that name registry entries read them. */
	interface Provider {
		/** The format, able to name registry entries; the stand-in's codecs name entries by id, so it is the format itself. */
		default <V> DynamicOps<V> createSerializationContext(DynamicOps<V> ops) {
			return ops;
		}
	}
}
