// Stand-in for Minecraft (com.mojang.renderpearl), so that the mod builds and runs here.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

/** How something is drawn; the stand-in keeps only its name. */
public record RenderPipeline(Identifier location) {
	public static Builder builder() {
		return new Builder();
	}

	/** Takes the pipeline's shaders and states; only the location is kept. */
	public static final class Builder {
		private Identifier location = Identifier.withDefaultNamespace("pipeline/unnamed");

		public Builder withLocation(Identifier location) {
			this.location = location;
			return this;
		}

		public Builder withBindGroupLayout(Object layout) {
			return this;
		}

		public Builder withVertexShader(String shader) {
			return this;
		}

		public Builder withFragmentShader(String shader) {
			return this;
		}

		public Builder withCull(boolean cull) {
			return this;
		}

		public Builder withColorTargetState(ColorTargetState state) {
			return this;
		}

		public Builder withVertexBinding(int slot, Object format) {
			return this;
		}

		public Builder withPrimitiveTopology(PrimitiveTopology topology) {
			return this;
		}

		public Builder withDepthStencilState(DepthStencilState state) {
			return this;
		}

		public RenderPipeline build() {
			return new RenderPipeline(location);
		}
	}
}
