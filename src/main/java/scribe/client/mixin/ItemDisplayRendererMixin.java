/*
 * Replaces an item display's rendering with a book model when its stack is marked by PlacedBooks
 * and PlacedBooksClient supplies a look for it. During extraction, the look and a frame built from
 * the stack and the interpolated transformation are stored as render-state data. At submit time
 * they are read back and turned into a pose matrix, and the book is submitted in place of the
 * item. InkPotsClient gets both the extract and submit steps first, whatever the book path then
 * does.
 */
package scribe.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Transformation;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.ink.InkPotsClient;
import scribe.client.placed.PlacedBooksClient;
import scribe.placed.PlacedBooks;

/**
 * Draws item displays that carry a placed-book mark as a book model instead of the item.
 */
@Mixin(DisplayRenderer.ItemDisplayRenderer.class)
public abstract class ItemDisplayRendererMixin {
	/**
	 * Built once per renderer from the baked book layer and drawn with the sprite getter below.
	 */
	@Unique
	private BookModel scribe$book;
	@Unique
	private SpriteGetter scribe$sprites;

	/**
	 * Runs at constructor return, when the context is available; if these fields are null, the
	 * check in submit leaves the vanilla item drawing.
	 */
	@Inject(method = "<init>", at = @At("RETURN"))
	private void scribe$init(EntityRendererProvider.Context context, CallbackInfo ci) {
		this.scribe$book = new BookModel(context.bakeLayer(ModelLayers.BOOK));
		this.scribe$sprites = context.getSprites();
	}

	@Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Display$ItemDisplay;Lnet/minecraft/client/renderer/entity/state/ItemDisplayEntityRenderState;F)V", at = @At("RETURN"))
	private void scribe$extract(Display.ItemDisplay entity, ItemDisplayEntityRenderState state,
			float partialTicks, CallbackInfo ci) {
		InkPotsClient.extract(entity, state);
		var item = entity.itemRenderState();
		// A stack counts as placed only when both the item render state and the display's render
		// state are present.
		boolean placed = item != null && state.renderState != null
				&& PlacedBooks.isMarked(item.itemStack());
		var look = placed ? PlacedBooksClient.look(item.itemStack()) : null;
		// Only touch the render state when there is a look to set or an old one to clear.
		if (look != null || state.getData(PlacedBooksClient.LOOK) != null) {
			// Writing null here clears a look left from an earlier frame once the stack is no
			// longer a placed book.
			state.setData(PlacedBooksClient.LOOK, look);
			// The frame uses the transformation at the current interpolation progress and stays
			// null for an unmarked stack.
			state.setData(PlacedBooksClient.FRAME, placed
					? PlacedBooksClient.frameOf(item.itemStack(),
						state.renderState.transformation().get(state.interpolationProgress))
					: null);
		}
	}

	@Inject(method = "submitInner(Lnet/minecraft/client/renderer/entity/state/ItemDisplayEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;IF)V",
		at = @At("HEAD"), cancellable = true)
	private void scribe$submit(ItemDisplayEntityRenderState renderState, PoseStack poseStack,
			SubmitNodeCollector submitNodeCollector, int lightCoords, float progress, CallbackInfo ci) {
		InkPotsClient.submit(renderState, poseStack, progress);
		var look = renderState.getData(PlacedBooksClient.LOOK);
		var frame = renderState.getData(PlacedBooksClient.FRAME);
		// Any missing piece returns without cancelling, so the vanilla item is drawn instead.
		if (look == null || frame == null || this.scribe$book == null
			|| renderState.renderState == null) {
			return;
		}
		var matrix = PlacedBooksClient.fromTransformation(
			renderState.renderState.transformation().get(progress).getMatrix(), frame);
		// A null matrix also falls back to the vanilla item.
		if (matrix == null) return;

		// The book's matrix is applied on top of the incoming pose stack.
		poseStack.mulPose(matrix);
		PlacedBooksClient.submitBook(submitNodeCollector, this.scribe$book, look,
			poseStack, lightCoords, renderState.outlineColor, this.scribe$sprites);
		// Cancelling skips the vanilla submitInner, so the item is not drawn as well as the book.
		ci.cancel();
	}
}
