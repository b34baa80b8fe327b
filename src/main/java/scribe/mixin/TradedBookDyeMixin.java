/*
 * Runs after each sell-slot refresh of a villager trade screen and hands the result stack in slot
 * 2, with the payment stacks in slots 0 and 1, to DyeCarry.
 */
package scribe.mixin;

import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.colors.DyeCarry;

/**
 * Carries the dye from the payment slots onto the item in the sell slot.
 */
@Mixin(MerchantContainer.class)
public abstract class TradedBookDyeMixin {
    @Shadow public abstract ItemStack getItem(final int slot);

    @Inject(method = "updateSellItem", at = @At("TAIL"))
    private void scribe$dyeFromPayment(final CallbackInfo ci) {
        // The result is passed first and the two payments after it; this runs only after vanilla
        // has filled slot 2.
        DyeCarry.traded(getItem(2), getItem(0), getItem(1));
    }
}
