// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.alchemy;

/** A kind of potion, by name. */
public record Potion(String name) {
}
