// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The color an item was dyed. In data: the RGB number. */
public record DyedItemColor(int rgb) {
	public static final Codec<DyedItemColor> CODEC = Codec.INT.xmap(DyedItemColor::new, DyedItemColor::rgb);
	public static final StreamCodec<ByteBuf, DyedItemColor> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(DyedItemColor::new, DyedItemColor::rgb);

	/** The stack's dye, opaque, or the fallback when it has none. */
	public static int getOrDefault(ItemStack stack, int fallback) {
		DyedItemColor color = stack.get(DataComponents.DYED_COLOR);
		return color != null ? ARGB.opaque(color.rgb()) : fallback;
	}

	/**
	 * One of the stack dyed with the dyes blended onto its dye; empty for an item outside
	 * #minecraft:dyeable.
	 */
	public static ItemStack applyDyes(ItemStack stack, List<DyeColor> dyes) {
		if (!stack.is(ItemTags.DYEABLE)) {
			return ItemStack.EMPTY;
		}
		ItemStack dyed = stack.copyWithCount(1);
		dyed.set(DataComponents.DYED_COLOR, applyDyes(dyed.get(DataComponents.DYED_COLOR), dyes));
		return dyed;
	}

	/** The colour the dyes blend to on top of {@code current} (the game's dyeing average). */
	public static DyedItemColor applyDyes(@Nullable DyedItemColor current, List<DyeColor> dyes) {
		int red = 0;
		int green = 0;
		int blue = 0;
		int brightest = 0;
		int count = 0;
		if (current != null) {
			red += ARGB.red(current.rgb());
			green += ARGB.green(current.rgb());
			blue += ARGB.blue(current.rgb());
			brightest += Math.max(ARGB.red(current.rgb()), Math.max(ARGB.green(current.rgb()), ARGB.blue(current.rgb())));
			count++;
		}
		for (DyeColor dye : dyes) {
			int color = dye.getTextureDiffuseColor();
			red += ARGB.red(color);
			green += ARGB.green(color);
			blue += ARGB.blue(color);
			brightest += Math.max(ARGB.red(color), Math.max(ARGB.green(color), ARGB.blue(color)));
			count++;
		}
		int r = red / count;
		int g = green / count;
		int b = blue / count;
		float average = (float) brightest / count;
		float top = Math.max(r, Math.max(g, b));
		r = (int) (r * average / top);
		g = (int) (g * average / top);
		b = (int) (b * average / top);
		return new DyedItemColor(ARGB.color(0, r, g, b));
	}
}
