// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** Draws the level: reads a frame into its render state, then submits it (the stand-in draws nothing). */
public class LevelRenderer {
	private final LevelRenderState levelRenderState = new LevelRenderState();

	/** Reads the frame: where the camera is, then the aimed block's outline, after which Fabric's hook runs. */
	public LevelRenderState extractLevel(Minecraft minecraft) {
		ClientLevel level = minecraft.level;
		if (minecraft.getCameraEntity() != null) {
			levelRenderState.cameraRenderState.pos = minecraft.getCameraEntity().getEyePosition();
		}
		LevelExtractionContext context = new LevelExtractionContext() {
			@Override
			public ClientLevel level() {
				return level;
			}

			@Override
			public LevelRenderState levelState() {
				return levelRenderState;
			}
		};
		LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION.invoker().afterBlockOutlineExtraction(context, minecraft.hitResult);
		return levelRenderState;
	}

	/** Submits the frame read last. */
	public void submitLevel(PoseStack poseStack, SubmitNodeCollector collector) {
		submitBlockOutline(poseStack, collector, levelRenderState);
	}

	/** The aimed block's outline (none in the stand-in). */
	private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state) {
	}
}
