// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** A value with a name for data files. */
public interface StringRepresentable {
	String getSerializedName();

	/** Reads and writes an enum by its serialized names. */
	static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
		E[] all = values.get();
		return Codec.STRING.comapFlatMap(name -> {
			for (E value : all) {
				if (value.getSerializedName().equals(name)) {
					return DataResult.success(value);
				}
			}
			return DataResult.error(() -> "Unknown element name: " + name);
		}, StringRepresentable::getSerializedName);
	}
}
