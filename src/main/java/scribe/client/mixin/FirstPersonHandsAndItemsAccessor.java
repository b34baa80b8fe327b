/*
 * Generates setters for four private hand-height fields of the first-person hands renderer: the
 * current and previous height for each hand. Setting only one of a pair leaves the other
 * unchanged.
 */
package scribe.client.mixin;

import net.minecraft.client.player.FirstPersonHandsAndItems;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the current and previous first-person hand heights.
 */
@Mixin(FirstPersonHandsAndItems.class)
public interface FirstPersonHandsAndItemsAccessor {
	@Accessor("mainHandHeight")
	void scribe$setMainHandHeight(float value);

	@Accessor("oMainHandHeight")
	void scribe$setOldMainHandHeight(float value);

	@Accessor("offHandHeight")
	void scribe$setOffHandHeight(float value);

	@Accessor("oOffHandHeight")
	void scribe$setOldOffHandHeight(float value);
}
