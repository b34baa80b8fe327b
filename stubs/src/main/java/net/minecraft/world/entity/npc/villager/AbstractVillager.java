// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A villager that trades: its offers, null until it has any. */
public abstract class AbstractVillager extends LivingEntity {
	protected @Nullable MerchantOffers offers;

	protected AbstractVillager(Level level) {
		super(level);
	}
}
