// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A position in a named level. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
	public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
		return new GlobalPos(dimension, pos);
	}
}
