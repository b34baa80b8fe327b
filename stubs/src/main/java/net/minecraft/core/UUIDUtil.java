// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** UUID codecs. */
public final class UUIDUtil {
	/** A UUID as its text form. */
	public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(text -> {
		try {
			return DataResult.success(UUID.fromString(text));
		} catch (IllegalArgumentException broken) {
			return DataResult.error(() -> "Invalid UUID " + text);
		}
	}, UUID::toString);

	private UUIDUtil() {
	}
}
