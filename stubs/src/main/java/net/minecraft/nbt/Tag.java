// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

/** A value of the game's named binary tags. */
public interface Tag {
	Tag copy();
}
