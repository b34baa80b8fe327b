// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.platform;

/** The light the game sets up for what it draws. */
public class Lighting {
	public void setupFor(Entry entry) {
	}

	public enum Entry {
		LEVEL, ITEMS_FLAT, ITEMS_3D, ENTITY_IN_UI, PLAYER_SKIN
	}
}
