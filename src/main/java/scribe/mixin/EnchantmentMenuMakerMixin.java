/*
 * Stamps the maker onto an item enchanted at the table on the server. The HEAD inject records
 * whether slot 0 held a plain book before the click. The RETURN inject then passes that flag and
 * the slot's item after enchanting to EnchantedMaker.madeAtTable, because an enchanted book no
 * longer counts as a plain book.
 */
package scribe.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.EnchantedMaker;

@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMakerMixin {
	@Shadow
	@Final
	private Container enchantSlots;

	/**
	 * Set at the start of each button click and cleared at its end, so it only carries across a
	 * single clickMenuButton call.
	 */
	@Unique
	private boolean scribe$enchantingBook;

	@Inject(
		method = "clickMenuButton",
		at = @At("HEAD")
	)
	private void scribe$beforeEnchanting(Player player, int buttonId, CallbackInfoReturnable<Boolean> callbackInfo) {
		this.scribe$enchantingBook = this.enchantSlots.getItem(0).is(Items.BOOK);
	}

	@Inject(
		method = "clickMenuButton",
		at = @At("RETURN")
	)
	private void scribe$recordMaker(Player player, int buttonId, CallbackInfoReturnable<Boolean> callbackInfo) {
		if (player instanceof ServerPlayer && EnchantedMaker.madeAtTable(this.scribe$enchantingBook, this.enchantSlots.getItem(0))) {
			EnchantedMaker.stamp(this.enchantSlots.getItem(0), player);
		}

		this.scribe$enchantingBook = false;
	}
}
