// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

/** A whole number drawn at random: a constant, or uniform between two bounds. */
public interface IntProvider {
	int sample(RandomSource random);

	int minInclusive();

	int maxInclusive();
}
