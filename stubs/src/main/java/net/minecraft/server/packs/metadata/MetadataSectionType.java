// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.metadata;

import com.mojang.serialization.Codec;

/** A section of pack.mcmeta: its top-level key and the codec of its value. */
public record MetadataSectionType<T>(String name, Codec<T> codec) {
}
