// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.metadata.pack;

import java.util.List;

import com.mojang.serialization.Codec;

/** A pack format version: major and minor. Written as [major, minor]. */
public record PackFormat(int major, int minor) implements Comparable<PackFormat> {
	public static final Codec<PackFormat> CODEC = Codec.INT.listOf(2, 2).xmap(list -> new PackFormat(list.get(0), list.get(1)),
		format -> List.of(format.major, format.minor));

	@Override
	public int compareTo(PackFormat other) {
		return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
	}
}
