// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

/** Who holds an item: an entity, or a block such as a shelf. */
public interface ItemOwner {
}
