// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

/** How rare an item looks (the color of its name). */
public enum Rarity {
	COMMON, UNCOMMON, RARE, EPIC
}
