/*
 * Exposes the enchanted-book style value from EnchantColors as a numeric range-select property, so
 * item model definitions can choose a model by thresholds on that number.
 */
package scribe.client.colors;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/// The enchanted-book style as a range-select item model property.
public record BookStyleProperty() implements RangeSelectItemModelProperty {
	public static final MapCodec<BookStyleProperty> MAP_CODEC = MapCodec.unit(new BookStyleProperty());

	@Override
	public float get(ItemStack item, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed) {
		// A negative result marks the classic style elsewhere in this package, so a threshold at 0
		// separates classic from the other styles.
		return EnchantColors.get().styleValue(item);
	}

	@Override
	public MapCodec<BookStyleProperty> type() {
		return MAP_CODEC;
	}
}
