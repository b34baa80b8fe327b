// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.effect;

/** A status effect. */
public class MobEffect {
}
