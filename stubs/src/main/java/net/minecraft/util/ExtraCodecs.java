// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** More codecs. */
public final class ExtraCodecs {
	private ExtraCodecs() {
	}

	/** A list codec that refuses an empty list. */
	public static <T> Codec<List<T>> nonEmptyList(Codec<List<T>> codec) {
		return codec.flatXmap(
			list -> list.isEmpty() ? DataResult.error(() -> "List must have contents") : DataResult.success(list),
			list -> list.isEmpty() ? DataResult.error(() -> "List must have contents") : DataResult.success(list));
	}
}
