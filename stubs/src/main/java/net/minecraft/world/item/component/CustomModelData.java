// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import org.jspecify.annotations.Nullable;

/** Lists of values an item model can read; an index past a list's end reads null. */
public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
	public static final CustomModelData EMPTY = new CustomModelData(List.of(), List.of(), List.of(), List.of());
	/**
	 * Colors are read only as whole numbers here; the game's codec also takes a color as a list of
	 * red, green and blue floats.
	 */
	public static final Codec<CustomModelData> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.FLOAT.listOf().optionalFieldOf("floats", List.of()).forGetter(CustomModelData::floats),
		Codec.BOOL.listOf().optionalFieldOf("flags", List.of()).forGetter(CustomModelData::flags),
		Codec.STRING.listOf().optionalFieldOf("strings", List.of()).forGetter(CustomModelData::strings),
		Codec.INT.listOf().optionalFieldOf("colors", List.of()).forGetter(CustomModelData::colors)
	).apply(i, CustomModelData::new));

	private static <T> @Nullable T at(List<T> list, int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public @Nullable Float getFloat(int index) {
		return at(floats, index);
	}

	public @Nullable Boolean getBoolean(int index) {
		return at(flags, index);
	}

	public @Nullable String getString(int index) {
		return at(strings, index);
	}

	public @Nullable Integer getColor(int index) {
		return at(colors, index);
	}
}
