// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util.valueproviders;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.util.RandomSource;

/**
 * Int providers in data: a number, or {"type": "minecraft:uniform", "min_inclusive": 1, "max_inclusive": 3}
 * (also {"type": "minecraft:constant", "value": 2}).
 */
public final class IntProviders {
	private IntProviders() {
	}

	/**
	 * A constant here is a uniform provider whose two bounds are equal, unlike the game, which has
	 * its own constant provider type.
	 */
	public static IntProvider constant(int value) {
		return new Uniform(value, value);
	}

	public static IntProvider uniform(int min, int max) {
		return new Uniform(min, max);
	}

	/** Providers whose values all lie from {@code min} to {@code max}. */
	public static Codec<IntProvider> codec(int min, int max) {
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<IntProvider, T>> decode(DynamicOps<T> ops, T input) {
				DataResult<IntProvider> read = ops.getNumberValue(input).result()
					.<DataResult<IntProvider>>map(n -> DataResult.success(constant(n.intValue())))
					.orElseGet(() -> ops.getMap(input).flatMap(map -> {
						String type = map.containsKey("type") ? ops.getStringValue(map.get("type")).result().orElse("") : "";
						if (type.equals("minecraft:constant") || type.equals("constant")) {
							return ops.getNumberValue(map.get("value")).map(n -> constant(n.intValue()));
						}
						if (type.equals("minecraft:uniform") || type.equals("uniform")) {
							return ops.getNumberValue(map.get("min_inclusive")).flatMap(a -> ops.getNumberValue(map.get("max_inclusive"))
								.map(b -> uniform(a.intValue(), b.intValue())));
						}
						// Only constant and uniform maps are read here; the game also reads other
						// provider types, such as clamped and weighted lists, which this stub
						// rejects as unknown.
						return DataResult.error(() -> "Unknown int provider type " + type);
					}));
				return read.flatMap(provider -> provider.minInclusive() < min || provider.maxInclusive() > max || provider.minInclusive() > provider.maxInclusive()
					? DataResult.<IntProvider>error(() -> "Value provider too low or high: [" + provider.minInclusive() + "-" + provider.maxInclusive() + "] not within [" + min + "-" + max + "]")
					: DataResult.success(provider)).map(provider -> Pair.of(provider, input));
			}

			@Override
			public <T> DataResult<T> encode(IntProvider provider, DynamicOps<T> ops, T prefix) {
				if (provider.minInclusive() == provider.maxInclusive()) {
					return DataResult.success(ops.createNumeric(provider.minInclusive()));
				}
				return DataResult.success(ops.createMap(java.util.Map.of("type", ops.createString("minecraft:uniform"),
					"min_inclusive", ops.createNumeric(provider.minInclusive()), "max_inclusive", ops.createNumeric(provider.maxInclusive()))));
			}
		};
	}

	private record Uniform(int minInclusive, int maxInclusive) implements IntProvider {
		@Override
		public int sample(RandomSource random) {
			return minInclusive + random.nextInt(maxInclusive - minInclusive + 1);
		}
	}
}
