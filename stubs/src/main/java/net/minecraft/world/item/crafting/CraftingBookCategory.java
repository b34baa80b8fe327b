// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/** The recipe book tab of a crafting recipe. */
public enum CraftingBookCategory implements StringRepresentable {
	BUILDING("building"), REDSTONE("redstone"), EQUIPMENT("equipment"), MISC("misc");

	public static final Codec<CraftingBookCategory> CODEC = Codec.STRING.comapFlatMap(name -> {
		for (CraftingBookCategory category : values()) {
			if (category.name.equals(name)) {
				return DataResult.success(category);
			}
		}
		return DataResult.error(() -> "Unknown crafting category " + name);
	}, CraftingBookCategory::getSerializedName);
	/**
	 * An id past MISC throws here, while the game maps any id out of range to BUILDING.
	 */
	public static final StreamCodec<ByteBuf, CraftingBookCategory> STREAM_CODEC = ByteBufCodecs.idMapper(i -> values()[i], Enum::ordinal);

	private final String name;

	CraftingBookCategory(String name) {
		this.name = name;
	}

	@Override
	public String getSerializedName() {
		return name;
	}
}
