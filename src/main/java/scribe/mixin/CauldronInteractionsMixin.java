/*
 * Runs ahead of the cauldron's dyed-item washing. AuthorDyeing.wash first gets the level, player
 * and held stack. When it hands back a result, that result is returned and the normal washing is
 * skipped.
 */
package scribe.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteractions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.colors.AuthorDyeing;

@Mixin(CauldronInteractions.class)
public abstract class CauldronInteractionsMixin {
	@Inject(
		method = "dyedItemIteration(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/world/InteractionResult;",
		at = @At("HEAD"),
		cancellable = true
	)
	private static void scribe$authorWashes(
		BlockState state, Level level, BlockPos pos, Player player,
		InteractionHand hand, ItemStack itemInHand, CallbackInfoReturnable<InteractionResult> callbackInfo
	) {
		// A null result means nothing was refused, so the original method continues as usual.
		var refused = AuthorDyeing.wash(level, player, itemInHand);

		// Setting the return value on a cancellable HEAD inject ends the method there with that
		// result.
		if (refused != null) callbackInfo.setReturnValue(refused);
	}
}
