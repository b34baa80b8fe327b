// Stand-in for Minecraft (com.mojang.renderpearl), so that the mod builds and runs here.
package com.mojang.renderpearl.api.pipeline;

public enum CompareOp {
	ALWAYS, LESS_THAN_OR_EQUAL, GREATER_THAN_OR_EQUAL
}
