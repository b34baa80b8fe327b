/*
 * Supplies an item model condition that ignores the stack, level, owner, seed and display context
 * and reads only the config's icon setting. Item model definitions can use it to switch between
 * models with and without book icons.
 */
package scribe.client.colors;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import scribe.config.ScribeConfig;

/// Item model condition that is true while the config shows book icons.
public record BookIconsProperty() implements ConditionalItemModelProperty {
	/**
	 * A unit codec reads no fields and always decodes to this one instance, which suits a record
	 * with no components.
	 */
	public static final MapCodec<BookIconsProperty> MAP_CODEC = MapCodec.unit(new BookIconsProperty());

	@Override
	public boolean get(ItemStack item, @Nullable ClientLevel level, @Nullable LivingEntity owner, int seed, ItemDisplayContext displayContext) {
		// The config is read again on every evaluation, and nothing is cached here.
		return ScribeConfig.get().iconsShown();
	}

	@Override
	public MapCodec<BookIconsProperty> type() {
		return MAP_CODEC;
	}
}
