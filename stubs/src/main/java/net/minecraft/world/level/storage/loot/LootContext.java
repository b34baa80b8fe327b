// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;

/** One roll of loot: its random source. */
public class LootContext {
	private final RandomSource random;
	/** What the roll happens with (the block entity of a broken block, ...). */
	private final java.util.Map<net.minecraft.world.level.storage.loot.parameters.LootContextParams.Key<?>, Object> params = new java.util.HashMap<>();

	public LootContext(RandomSource random) {
		this.random = random;
	}

	public RandomSource getRandom() {
		return random;
	}

	public <T> LootContext withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.Key<T> key, T value) {
		params.put(key, value);
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> @org.jspecify.annotations.Nullable T getOptionalParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.Key<T> key) {
		return (T) params.get(key);
	}
}
