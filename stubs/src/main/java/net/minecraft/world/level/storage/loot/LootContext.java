// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;

/** One roll of loot: its random source. */
public class LootContext {
	private final RandomSource random;

	public LootContext(RandomSource random) {
		this.random = random;
	}

	public RandomSource getRandom() {
		return random;
	}
}
