// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.item.properties.numeric;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A number an item model's range dispatch reads. */
public interface RangeSelectItemModelProperty {
	float get(ItemStack item, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed);

	MapCodec<? extends RangeSelectItemModelProperty> type();
}
