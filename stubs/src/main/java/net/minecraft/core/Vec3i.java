// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

/** Three whole coordinates. */
public record Vec3i(int getX, int getY, int getZ) {
}
