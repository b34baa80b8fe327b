// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/** Takes what is to be drawn this frame; the stand-in draws nothing. */
public interface SubmitNodeCollector {
	/** The collector for a later drawing pass. */
	default SubmitNodeCollector order(int order) {
		// Gives back this same collector, so every order's submissions land in one place; the game
		// keeps a separate collection for each order.
		return this;
	}

	/**
	 * Every submit method here is an empty default that drops its arguments; the game's collector
	 * queues each submission to be drawn.
	 */
	default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, int light, int overlay, int color, SpriteId sprite,
		SpriteGetter sprites, int outlineColor) {
	}

	default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, int light, int overlay, int color, SpriteId sprite,
		SpriteGetter sprites, int outlineColor, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
	}

	default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay, int color,
		@Nullable TextureAtlasSprite sprite, int outlineColor) {
	}

	default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay, int outlineColor) {
	}

	default <S> void submitModel(Model<? super S> model, S state, PoseStack pose, Identifier texture, int light, int overlay, int outlineColor) {
	}

	default void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width, boolean highContrast) {
	}
}
