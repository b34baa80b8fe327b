// Stand-in for Minecraft (com.mojang.renderpearl), so that the mod builds and runs here.
package com.mojang.renderpearl.api.pipeline;

/** How a pipeline writes its colors. */
public record ColorTargetState(BlendFunction blend) {
}
