package scribe.mixin;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/// Reads a villager's offers field directly, which may still be null.
@Mixin(AbstractVillager.class)
public interface AbstractVillagerAccessor {
	/**
	 * Callers must check for null before use, since this accessor never creates the offers.
	 */
	@Accessor("offers")
	@Nullable MerchantOffers scribe$offers();
}
