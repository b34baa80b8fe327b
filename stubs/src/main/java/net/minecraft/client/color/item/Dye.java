// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

import org.jspecify.annotations.Nullable;

/** The minecraft:dye tint: the stack's dyed colour, or the model's default. */
public record Dye(int defaultColor) implements ItemTintSource {
	public static final MapCodec<Dye> MAP_CODEC = MapCodec.unit(new Dye(-6265536));

	@Override
	public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
		return DyedItemColor.getOrDefault(stack, defaultColor);
	}

	@Override
	public MapCodec<Dye> type() {
		return MAP_CODEC;
	}
}
