/*
 * Splits drawing the lectern's book across extraction and submission. Extraction stores in the
 * render state the motion moment, whether the book is shut, and a look built from the lectern's
 * first preview stack. Submission then either leaves the game's draw alone or cancels it and draws
 * the book itself, in the moment's pose with the look's layers on top. The game's draw is kept
 * only when there is no book or no moment, or when the book rests open with no look of its own.
 */
package scribe.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.blockentity.LecternRenderer;
import net.minecraft.client.renderer.blockentity.state.LecternRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.access.BookPreviews;
import scribe.access.LecternAccess;
import scribe.client.LecternMotions;
import scribe.client.Looks;
import scribe.client.colors.BookLooks;
import scribe.client.colors.ColorsClient;
import scribe.colors.BookColors;
import scribe.config.ScribeConfig;

/**
 * The lectern's book as {@link LecternMotions} moves it: opening, closing and turning leaves, lying shut when the
 * lectern keeps it closed, with the book's own look layered over it.
 */
@Mixin(LecternRenderer.class)
public abstract class LecternRendererMixin {
	@Shadow
	@Final
	private BookModel bookModel;

	@Shadow
	@Final
	private SpriteGetter sprites;

	/**
	 * The game's resting pose for the lectern book, used when a moment carries no pose of its own.
	 */
	@Shadow
	@Final
	private static BookModel.State BOOK_STATE;

	@Inject(method = "extractRenderState(Lnet/minecraft/world/level/block/entity/LecternBlockEntity;Lnet/minecraft/client/renderer/blockentity/state/LecternRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
		at = @At("TAIL"))
	private void scribe$lecternBook(LecternBlockEntity lectern, LecternRenderState state, float partialTicks, Vec3 camera,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress, CallbackInfo ci) {
		// A shut book lies closed only where the player wants closed books shown and the server keeps them.
		boolean shut = Looks.closedBooks() && ((LecternAccess) lectern).scribe$isClosed();
		// Worked out here with the partial tick, since submission sees only the render state.
		state.setData(LecternMotions.MOMENT, LecternMotions.moment(lectern, shut, partialTicks));
		state.setData(BookLooks.SHUT_ON_LECTERN, shut);
		// Preview slot 0 is the book whose look is drawn; an empty preview gives no look.
		ItemStack book = ((BookPreviews) lectern).scribe$preview(0);
		// With the lectern look off in the config or no preview book, the look is null. At
		// submission, that leaves a resting open book to the game.
		state.setData(BookLooks.LECTERN, ScribeConfig.get().lecternLookShown() && !book.isEmpty()
			? ColorsClient.LecternLook.of(book, BookColors.of(book)) : null);
	}

	@Inject(method = "submit(Lnet/minecraft/client/renderer/blockentity/state/LecternRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
		at = @At("HEAD"), cancellable = true)
	private void scribe$submitBook(LecternRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera,
			CallbackInfo ci) {
		LecternMotions.Moment moment = state.getData(LecternMotions.MOMENT);
		ColorsClient.LecternLook look = state.getData(BookLooks.LECTERN);
		// A resting open book without a look of its own is the game's.
		if (!state.hasBook || moment == null || moment == LecternMotions.OPEN && look == null) {
			// Returning without cancelling lets the game submit its book as usual.
			return;
		}
		// A moment without a pose of its own falls back to the game's resting pose.
		BookModel.State pose = moment.state() != null ? moment.state() : BOOK_STATE;
		poseStack.pushPose();
		// Moves to the block's horizontal centre, 1.0625 blocks up (one block plus a sixteenth).
		poseStack.translate(0.5F, 1.0625F, 0.5F);
		poseStack.rotateDegrees(Axis.YP, -state.yRot);
		// After turning to the lectern's facing, tips the book 67.5 degrees about z. It then drops
		// it 0.125 along the tipped y axis.
		poseStack.rotateDegrees(Axis.ZP, 67.5F);
		poseStack.translate(0.0F, -0.125F, 0.0F);
		// Opening is applied after the lectern placement, so it acts in the book's own frame.
		LecternMotions.lay(poseStack, moment.open());
		// The plain book is submitted first, untinted (-1) with the enchanting table's book
		// texture, so the look's layers land over it.
		collector.submitModel(bookModel, pose, poseStack, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, EnchantTableRenderer.BOOK_TEXTURE, sprites, 0);
		if (look != null) {
			// The layers share the plain book's pose and transform, so they line up with it.
			ColorsClient.submitLecternLayers(collector, bookModel, pose, poseStack, state.lightCoords, look, moment.shut(), moment.shut(), sprites);
		}
		// Popped before cancelling, so the pose stack goes back to the game as it came in.
		poseStack.popPose();
		// Cancelling keeps the game's own submit from adding a second book after this one.
		ci.cancel();
	}
}
