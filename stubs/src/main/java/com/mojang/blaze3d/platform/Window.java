// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.platform;

/** The game window; the stand-in has none, so its handle is 0. */
public class Window {
	public long handle() {
		return 0L;
	}
}
