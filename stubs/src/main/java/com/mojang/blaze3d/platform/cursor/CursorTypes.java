// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.platform.cursor;

public final class CursorTypes {
	public static final CursorType ARROW = new CursorType("arrow");
	public static final CursorType IBEAM = new CursorType("ibeam");
	public static final CursorType POINTING_HAND = new CursorType("pointing_hand");

	private CursorTypes() {
	}
}
