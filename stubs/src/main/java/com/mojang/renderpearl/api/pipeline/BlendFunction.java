// Stand-in for Minecraft (com.mojang.renderpearl), so that the mod builds and runs here.
package com.mojang.renderpearl.api.pipeline;

/** How drawn colors blend with those below. */
public enum BlendFunction {
	TRANSLUCENT, GLINT
}
