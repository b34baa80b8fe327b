// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

/** Reads and writes a value as some of the fields of one map, so that several share a map. */
public abstract class MapCodec<A> {
	/** The value read from the fields of {@code input}. */
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	/** {@code input} written as fields into the mutable {@code fields}, which is given back. */
	public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields);

	/** This codec as one field group of a record, read back with {@code getter}. */
	public final <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return RecordCodecBuilder.of(getter, this);
	}

	/** A codec of the whole map. */
	public Codec<A> codec() {
		return new Codec<>() {
			@Override
			public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
				return ops.getMap(input).flatMap(map -> MapCodec.this.decode(ops, map)).map(a -> Pair.of(a, input));
			}

			@Override
			public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
				DataResult<Map<String, T>> start = Objects.equals(prefix, ops.empty())
					? DataResult.success(new LinkedHashMap<>())
					: ops.getMap(prefix).map(map -> new LinkedHashMap<>(map));
				return start.flatMap(map -> MapCodec.this.encode(input, ops, map)).map(ops::createMap);
			}

			@Override
			public String toString() {
				return MapCodec.this.toString();
			}
		};
	}

	/** Reads {@code value} from any map, and writes no fields. */
	public static <A> MapCodec<A> unit(A value) {
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				return DataResult.success(value);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields) {
				return DataResult.success(fields);
			}
		};
	}
}
