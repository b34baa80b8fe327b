// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

/** Draws display entities: turned toward the viewer as their billboard says, then their own transformation. */
public abstract class DisplayRenderer<T extends Display, S extends DisplayEntityRenderState> {
	protected DisplayRenderer(EntityRendererProvider.Context context) {
	}

	public abstract S createRenderState();

	public void extractRenderState(T display, S state, float partialTicks) {
		state.isInvisible = display.isInvisible();
		state.interpolationProgress = partialTicks;
	}

	/** The render state of a display, read now. */
	public final S createRenderState(T display, float partialTicks) {
		S state = createRenderState();
		extractRenderState(display, state, partialTicks);
		return state;
	}

	public void submit(S state, Display.RenderState renderState, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords) {
		poseStack.pushPose();
		poseStack.mulPose(calculateOrientation(renderState, state, new Quaternionf()));
		poseStack.mulPose(renderState.transformation().get(state.interpolationProgress).getMatrix());
		submitInner(state, poseStack, collector, lightCoords, state.interpolationProgress);
		poseStack.popPose();
	}

	/** The turn toward the viewer: none for a fixed display, else the camera's facing. */
	private Quaternionf calculateOrientation(Display.RenderState renderState, S state, Quaternionf output) {
		Entity camera = Minecraft.getInstance().getCameraEntity();
		if (renderState.billboardConstraints() == Display.BillboardConstraints.FIXED || camera == null) {
			return output.identity();
		}
		return output.rotationYXZ((float) Math.toRadians(-camera.getYRot()), (float) Math.toRadians(camera.getXRot()), 0.0F);
	}

	protected abstract void submitInner(S state, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, float interpolationProgress);

	/** Draws item displays: the item, in the display's transformation. */
	public static class ItemDisplayRenderer extends DisplayRenderer<Display.ItemDisplay, ItemDisplayEntityRenderState> {
		public ItemDisplayRenderer(EntityRendererProvider.Context context) {
			super(context);
		}

		@Override
		public ItemDisplayEntityRenderState createRenderState() {
			return new ItemDisplayEntityRenderState();
		}

		@Override
		public void extractRenderState(Display.ItemDisplay display, ItemDisplayEntityRenderState state, float partialTicks) {
			super.extractRenderState(display, state, partialTicks);
			state.renderState = display.renderState();
			state.itemRenderState = display.itemRenderState();
		}

		@Override
		protected void submitInner(ItemDisplayEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
				float interpolationProgress) {
			// The item is drawn where the pose stack now stands (the stand-in draws nothing).
		}
	}
}
