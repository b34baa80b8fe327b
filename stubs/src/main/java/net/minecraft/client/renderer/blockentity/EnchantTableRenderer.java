// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.EnchantTableRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Draws the book floating over enchanting tables. */
public class EnchantTableRenderer implements BlockEntityRenderer<EnchantingTableBlockEntity, EnchantTableRenderState> {
	public static final SpriteId BOOK_TEXTURE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("entity/enchanting_table_book"));
	private final BookModel bookModel;
	private final SpriteGetter sprites;

	public EnchantTableRenderer(BlockEntityRendererProvider.Context context) {
		bookModel = new BookModel(context.bakeLayer(ModelLayers.BOOK));
		sprites = context.getSprites();
	}

	@Override
	public EnchantTableRenderState createRenderState() {
		return new EnchantTableRenderState();
	}

	@Override
	public void extractRenderState(EnchantingTableBlockEntity table, EnchantTableRenderState state, float partialTicks, Vec3 camera,
			ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
		BlockEntityRenderer.super.extractRenderState(table, state, partialTicks, camera, breakProgress);
		state.time = table.time + partialTicks;
		// The last three arguments are fixed here, so the book never flips pages or closes; the
		// game works them out from the table each tick.
		state.bookState = BookModel.State.forAnimation(state.time, 0.0F, 0.0F, 1.0F);
	}

	@Override
	public void submit(EnchantTableRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
		poseStack.pushPose();
		// The book stays at one height and never turns; in the game it also bobs and turns toward
		// the nearest player.
		poseStack.translate(0.5F, 0.75F, 0.5F);
		collector.submitModel(bookModel, state.bookState, poseStack, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, BOOK_TEXTURE, sprites, 0, state.breakProgress);
		poseStack.popPose();
	}
}
