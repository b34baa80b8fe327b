/*
 * Runs once the game has filled a villager's render state, and lets the librarian book renderer
 * add its book data to that same state, so the book layer later reads the state rather than the
 * entity.
 */
package scribe.client.mixin;

import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.LibrarianBookRenderer;

/**
 * Hands a reading librarian's book to its render state, for the book layer to draw.
 */
@Mixin(VillagerRenderer.class)
public abstract class VillagerRendererMixin {
	/**
	 * TAIL keeps every field the game sets in place before the book data is added; the partial
	 * tick is passed on unchanged.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/npc/villager/Villager;Lnet/minecraft/client/renderer/entity/state/VillagerRenderState;F)V",
		at = @At("TAIL"))
	private void scribe$librarianBook(Villager villager, VillagerRenderState state, float partialTicks, CallbackInfo ci) {
		LibrarianBookRenderer.extract(villager, state, partialTicks);
	}
}
