// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.rendertype;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.resources.Identifier;

/** What a render type is made of: its pipeline, textures and states. */
public final class RenderSetup {
	private final RenderPipeline pipeline;

	private RenderSetup(RenderPipeline pipeline) {
		this.pipeline = pipeline;
	}

	public static RenderSetupBuilder builder(RenderPipeline pipeline) {
		return new RenderSetupBuilder(pipeline);
	}

	public RenderPipeline pipeline() {
		return pipeline;
	}

	public enum OutlineProperty {
		NONE, IS_OUTLINE, AFFECTS_OUTLINE
	}

	/** Takes the parts of a render setup; only the pipeline is kept. */
	public static final class RenderSetupBuilder {
		private final RenderPipeline pipeline;

		RenderSetupBuilder(RenderPipeline pipeline) {
			this.pipeline = pipeline;
		}

		public RenderSetupBuilder withTexture(String sampler, Identifier texture) {
			return this;
		}

		public RenderSetupBuilder setTextureTransform(TextureTransform transform) {
			return this;
		}

		public RenderSetupBuilder setOitPipelines(OitPipelineSet pipelines) {
			return this;
		}

		public RenderSetupBuilder useLightmap() {
			return this;
		}

		public RenderSetupBuilder useOverlay() {
			return this;
		}

		public RenderSetupBuilder affectsCrumbling() {
			return this;
		}

		public RenderSetupBuilder sortOnUpload() {
			return this;
		}

		public RenderSetupBuilder withForcedSolidModelPhase() {
			return this;
		}

		public RenderSetupBuilder setOutline(OutlineProperty outline) {
			return this;
		}

		public RenderSetup createRenderSetup() {
			return new RenderSetup(pipeline);
		}
	}
}
