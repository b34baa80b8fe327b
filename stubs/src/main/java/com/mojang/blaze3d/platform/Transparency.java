// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.platform;

/** Whether a texture is opaque, cut out or translucent. */
public enum Transparency {
	NONE, CUTOUT, TRANSLUCENT
}
