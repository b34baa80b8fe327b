/*
 * Hooks the anvil's result computation so that, on the server, a result that EnchantedMaker judges
 * to be made from the two input slots is stamped with the player as its maker. The stamp is
 * applied before the menu broadcasts slot changes to the client.
 */
package scribe.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.EnchantedMaker;

@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMakerMixin extends ItemCombinerMenu {
	/**
	 * Present only because the class extends ItemCombinerMenu, whose constructor needs these
	 * arguments.
	 */
	protected AnvilMenuMakerMixin(@Nullable MenuType<?> type, int containerId, Inventory inventory, ContainerLevelAccess access, ItemCombinerMenuSlotDefinition slots) {
		super(type, containerId, inventory, access, slots);
	}

	/// Stamps the finished result with its maker just before the menu broadcasts it.
	@Inject(
		method = "createResult",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/world/inventory/AnvilMenu;broadcastChanges()V"
		)
	)
	private void scribe$recordMaker(CallbackInfo callbackInfo) {
		var result = this.resultSlots.getItem(0);

		// The ServerPlayer check limits stamping to the server side. Input slots 0 and 1 are the
		// two anvil inputs, and both are passed with the result so the check can compare them.
		if (this.player instanceof ServerPlayer && EnchantedMaker.madeAtAnvil(this.inputSlots.getItem(0), this.inputSlots.getItem(1), result)) {
			EnchantedMaker.stamp(result, this.player);
		}
	}
}
