// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world;

/** A hand that uses an item. */
public enum InteractionHand {
	MAIN_HAND, OFF_HAND
}
