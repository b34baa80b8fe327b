// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.vertex;

/** The game's vertex formats, by name. */
public final class DefaultVertexFormat {
	public static final String POSITION_TEX = "position_tex";

	private DefaultVertexFormat() {
	}
}
