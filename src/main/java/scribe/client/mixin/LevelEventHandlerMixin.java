/*
 * Passes each lectern page-turn level event, with its position and data, to the lectern book
 * animation before the client handles the event; every other event type goes through untouched.
 */
package scribe.client.mixin;

import net.minecraft.client.renderer.LevelEventHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.LevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.LecternMotions;

/**
 * A lectern's page-turn sound turns a leaf of the book drawn on it.
 */
@Mixin(LevelEventHandler.class)
public abstract class LevelEventHandlerMixin {
	/**
	 * Runs at HEAD and never cancels, so the game's own page-turn sound still plays after the leaf
	 * is set turning.
	 */
	@Inject(method = "levelEvent(ILnet/minecraft/core/BlockPos;I)V", at = @At("HEAD"))
	private void scribe$pageSound(int type, BlockPos pos, int data, CallbackInfo ci) {
		if (type == LevelEvent.SOUND_LECTERN_BOOK_PAGE_TURN) {
			LecternMotions.pageSound(pos, data);
		}
	}
}
