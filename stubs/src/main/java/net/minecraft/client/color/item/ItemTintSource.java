// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A tint an item model's layer takes, named in the model file by its type's id. */
public interface ItemTintSource {
	int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner);

	MapCodec<? extends ItemTintSource> type();
}
