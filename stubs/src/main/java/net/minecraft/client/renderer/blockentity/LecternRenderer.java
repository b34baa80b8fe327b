// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.LecternRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws the open book lying on a lectern that holds one. */
public class LecternRenderer implements BlockEntityRenderer<LecternBlockEntity, LecternRenderState> {
	private final BookModel bookModel;
	private final SpriteGetter sprites;
	private static final BookModel.State BOOK_STATE = BookModel.State.forAnimation(0.0F, 0.1F, 0.9F, 1.2F);

	public LecternRenderer(BlockEntityRendererProvider.Context context) {
		bookModel = new BookModel(context.bakeLayer(ModelLayers.BOOK));
		sprites = context.getSprites();
	}

	@Override
	public LecternRenderState createRenderState() {
		return new LecternRenderState();
	}

	@Override
	public void extractRenderState(LecternBlockEntity lectern, LecternRenderState state, float partialTicks, Vec3 camera,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		// The base extraction here sets only the position and break progress and leaves
		// lightCoords at 0, unlike Minecraft, which reads the block's light.
		BlockEntityRenderer.super.extractRenderState(lectern, state, partialTicks, camera, breakProgress);
		state.hasBook = lectern.getBlockState().getValue(LecternBlock.HAS_BOOK);
		// A state without a facing gives a turn of 0 in this stub, unlike Minecraft, which reads
		// the facing unchecked and throws.
		state.yRot = lectern.getBlockState().hasProperty(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING)
			? lectern.getBlockState().getValue(net.minecraft.world.level.block.HorizontalDirectionalBlock.FACING).getClockWise().toYRot() : 0.0F;
	}

	@Override
	public void submit(LecternRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		if (!state.hasBook) {
			return;
		}
		poseStack.pushPose();
		poseStack.translate(0.5F, 1.0625F, 0.5F);
		poseStack.rotateDegrees(Axis.YP, -state.yRot);
		poseStack.rotateDegrees(Axis.ZP, 67.5F);
		poseStack.translate(0.0F, -0.125F, 0.0F);
		collector.submitModel(bookModel, BOOK_STATE, poseStack, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, EnchantTableRenderer.BOOK_TEXTURE, sprites, 0);
		poseStack.popPose();
	}
}
