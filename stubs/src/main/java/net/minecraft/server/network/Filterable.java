// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.network;

import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A text as written, and as filtered for players who filter chat. */
public record Filterable<T>(T raw, Optional<T> filtered) {
	/** The text as the player sees it: the filtered one when filtering is on and there is one. */
	public T get(boolean filtered) {
		return filtered ? this.filtered.orElse(raw) : raw;
	}

	public static <T> Filterable<T> passThrough(T value) {
		return new Filterable<>(value, Optional.empty());
	}

	/** The text alone while it has no filtered form, else {"raw": ..., "filtered": ...}. */
	public static <T> Codec<Filterable<T>> codec(Codec<T> codec) {
		Codec<Filterable<T>> full = RecordCodecBuilder.create(i -> i.group(
			codec.fieldOf("raw").forGetter(Filterable::raw),
			codec.optionalFieldOf("filtered").forGetter(Filterable::filtered)
		).apply(i, Filterable::new));
		return new Codec<>() {
			@Override
			public <O> DataResult<Pair<Filterable<T>, O>> decode(DynamicOps<O> ops, O input) {
				boolean isFull = ops.getMap(input).result().map(map -> map.containsKey("raw")).orElse(false);
				return isFull ? full.decode(ops, input) : codec.decode(ops, input).map(read -> Pair.of(passThrough(read.getFirst()), read.getSecond()));
			}

			@Override
			public <O> DataResult<O> encode(Filterable<T> input, DynamicOps<O> ops, O prefix) {
				return input.filtered().isEmpty() ? codec.encode(input.raw(), ops, prefix) : full.encode(input, ops, prefix);
			}
		};
	}

	/** A filtered text as a book keeps it: the filtered form only when the filter hid something. */
	public static Filterable<String> from(FilteredText text) {
		return new Filterable<>(text.raw(), text.isFiltered() ? Optional.of(text.filteredOrEmpty()) : Optional.empty());
	}

	public <U> Filterable<U> map(java.util.function.Function<T, U> change) {
		return new Filterable<>(change.apply(raw), filtered.map(change));
	}
}
