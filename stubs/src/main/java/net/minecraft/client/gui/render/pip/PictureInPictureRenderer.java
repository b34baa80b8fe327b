// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.render.pip;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

/** Draws one kind of picture into the interface. */
public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
	public abstract Class<T> getRenderStateClass();

	protected abstract void renderToTexture(T state, PoseStack poseStack, SubmitNodeCollector collector);

	protected float getTranslateY(int height, int guiScale) {
		return height;
	}

	protected abstract String getTextureLabel();
}
