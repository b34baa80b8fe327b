// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.protocol;

/** A packet for one side's listener. */
public interface Packet<T> {
}
