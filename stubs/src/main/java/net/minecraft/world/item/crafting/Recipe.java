// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.level.Level;

/** A recipe: whether an input matches, and what it makes. */
public interface Recipe<T extends RecipeInput> {
	boolean matches(T input, Level level);

	ItemStack assemble(T input);

	RecipeSerializer<? extends Recipe<T>> getSerializer();

	PlacementInfo placementInfo();

	RecipeType<? extends Recipe<T>> getType();

	default boolean showNotification() {
		return true;
	}

	default String group() {
		return "";
	}

	default List<RecipeDisplay> display() {
		return List.of();
	}

	/** What every recipe has in data: whether unlocking it shows a toast. */
	record CommonInfo(boolean showNotification) {
		public static final MapCodec<CommonInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			Codec.BOOL.optionalFieldOf("show_notification", true).forGetter(CommonInfo::showNotification)
		).apply(i, CommonInfo::new));
		public static final StreamCodec<ByteBuf, CommonInfo> STREAM_CODEC = StreamCodec.composite(ByteBufCodecs.BOOL, CommonInfo::showNotification, CommonInfo::new);
	}
}
