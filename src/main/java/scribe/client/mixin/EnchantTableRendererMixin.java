/*
 * Carries a leather colour for the table's book from the block entity to the draw in two steps.
 * Extraction stores the colour in the render state under BookLooks.TABLE_LEATHER. Submission reads
 * it back right after the game has submitted its own book model, and draws the leather with the
 * same model, book pose, pose stack and light. When no colour was stored, nothing extra is drawn
 * and the book keeps the game's look.
 */
package scribe.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.blockentity.state.EnchantTableRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.colors.BookLooks;
import scribe.client.colors.ColorsClient;
import scribe.client.colors.TableLeather;

/**
 * The enchanting table's book in the world takes the table's dye (or cycles for a jeb_ table): the leather is
 * drawn over the book as it lies.
 */
@Mixin(EnchantTableRenderer.class)
public abstract class EnchantTableRendererMixin {
	/**
	 * The renderer's own book model, reused so the leather layer has exactly the geometry of the
	 * book it covers.
	 */
	@Shadow
	@Final
	private BookModel bookModel;

	/**
	 * The renderer's sprite lookup, passed on so the leather layer is drawn through the same
	 * source.
	 */
	@Shadow
	@Final
	private SpriteGetter sprites;

	/**
	 * Runs at the tail, after the game has filled the render state, so state.time already holds
	 * this frame's value when the colour is worked out.
	 */
	@Inject(method = "extractRenderState(Lnet/minecraft/world/level/block/entity/EnchantingTableBlockEntity;Lnet/minecraft/client/renderer/blockentity/state/EnchantTableRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
		at = @At("TAIL"))
	private void scribe$tableLeather(EnchantingTableBlockEntity table, EnchantTableRenderState state, float partialTicks, Vec3 camera,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress, CallbackInfo ci) {
		// The colour is worked out once per extraction and only read back at submission; a null
		// here means the table's book gets no leather.
		state.setData(BookLooks.TABLE_LEATHER, TableLeather.inWorld(table, state.time));
	}

	/**
	 * Shifted to just after the book model's submitModel call, so the pose stack still holds the
	 * book's transform and the leather is submitted after, and over, the book.
	 */
	@Inject(method = "submit(Lnet/minecraft/client/renderer/blockentity/state/EnchantTableRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
		at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/SubmitNodeCollector;submitModel(Lnet/minecraft/client/model/Model;Ljava/lang/Object;Lcom/mojang/blaze3d/vertex/PoseStack;IIILnet/minecraft/client/resources/model/sprite/SpriteId;Lnet/minecraft/client/resources/model/sprite/SpriteGetter;ILnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
			shift = At.Shift.AFTER))
	private void scribe$submitLeather(EnchantTableRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera,
			CallbackInfo ci) {
		Integer leather = state.getData(BookLooks.TABLE_LEATHER);
		// Null means no colour was stored for this table, so the game's plain book stands alone.
		if (leather != null) {
			ColorsClient.submitLeather(collector, bookModel, state.bookState, poseStack, state.lightCoords, leather, sprites);
		}
	}
}
