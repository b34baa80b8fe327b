package scribe.client.mixin;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.book.BookModel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.colors.ColorsClient;

/**
 * Tucks in the pages of a book posed with Scribe's closed-book state.
 */
@Mixin(BookModel.class)
public abstract class BookModelMixin {
	/**
	 * These page parts are final in the target, so only their poses change here, never the fields.
	 */
	@Shadow
	@Final
	private ModelPart leftPages;

	@Shadow
	@Final
	private ModelPart rightPages;

	@Shadow
	@Final
	private ModelPart flipPage1;

	@Shadow
	@Final
	private ModelPart flipPage2;

	/**
	 * Compared by identity: only the exact CLOSED_BOOK instance triggers the inset, not an equal
	 * state.
	 */
	@Inject(method = "setupAnim(Lnet/minecraft/client/model/object/book/BookModel$State;)V", at = @At("TAIL"))
	private void scribe$closedPages(BookModel.State state, CallbackInfo ci) {
		// Runs after the vanilla pose, so the page parts are overridden last.
		if (state == ColorsClient.CLOSED_BOOK) {
			ColorsClient.insetClosedPages(leftPages, rightPages, flipPage1, flipPage2);
		}
	}
}
