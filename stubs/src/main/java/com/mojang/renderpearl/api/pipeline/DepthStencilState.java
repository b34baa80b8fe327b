// Stand-in for Minecraft (com.mojang.renderpearl), so that the mod builds and runs here.
package com.mojang.renderpearl.api.pipeline;

/** The depth test of a pipeline. */
public record DepthStencilState(CompareOp compare, boolean writeDepth, float biasScale, float biasConstant) {
}
