// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import org.jspecify.annotations.Nullable;

/**
 * A kind of data that an item stack can hold; named by its id, and saved with the stack (ItemStack.CODEC) by its codec.
 */
public final class DataComponentType<T> {
	private static final Map<String, DataComponentType<?>> BY_ID = new LinkedHashMap<>();
	/** A type by its id. */
	public static final Codec<DataComponentType<?>> CODEC = Codec.STRING.comapFlatMap(id -> {
		DataComponentType<?> type = byId(id);
		return type != null ? DataResult.success(type) : DataResult.error(() -> "Unknown component: " + id);
	}, DataComponentType::toString);

	private final String id;
	private final Codec<T> codec;

	DataComponentType(String id, Codec<T> codec) {
		this.id = id;
		this.codec = codec;
		BY_ID.put(id, this);
	}

	/** The type of that id (e.g. minecraft:written_book_content), or null. */
	public static @Nullable DataComponentType<?> byId(String id) {
		java.util.Objects.requireNonNull(DataComponents.WRITTEN_BOOK_CONTENT);
		return BY_ID.get(id);
	}

	public Codec<T> codec() {
		return codec;
	}

	@Override
	public String toString() {
		return id;
	}
}
