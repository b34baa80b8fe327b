// Stand-in for Minecraft (com.mojang.renderpearl), so that the mod builds and runs here.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
	TRIANGLES, QUADS, LINES
}
