// Stand-in for Minecraft (com.mojang.renderpearl), so that the mod builds and runs here.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

/** How something is drawn; the stand-in keeps only its name. */
public record RenderPipeline(Identifier location) {
}
