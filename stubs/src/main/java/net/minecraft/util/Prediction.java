// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

/** Whether a change to a player's inventory is also predicted on the client, or made on the server only. */
public enum Prediction {
	SERVER_ONLY
}
