// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Part of a record codec: reads an F from the record's map, and writes its part of a whole
 * record O into the map. {@code create} and {@code mapCodec} build codecs from the fields that
 * {@code Instance.group} gathers and {@code apply} joins.
 */
public abstract class RecordCodecBuilder<O, F> {
	RecordCodecBuilder() {
	}

	abstract <T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> input);

	abstract <T> DataResult<Map<String, T>> write(O whole, DynamicOps<T> ops, Map<String, T> fields);

	/** A field group of the record: {@code codec} reads it, and writes what {@code getter} takes from the record. */
	public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
		return new RecordCodecBuilder<>() {
			@Override
			<T> DataResult<F> read(DynamicOps<T> ops, Map<String, T> input) {
				return codec.decode(ops, input);
			}

			@Override
			<T> DataResult<Map<String, T>> write(O whole, DynamicOps<T> ops, Map<String, T> fields) {
				return codec.encode(getter.apply(whole), ops, fields);
			}
		};
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
		return new MapCodec<>() {
			@Override
			public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
				return record.read(ops, input);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> fields) {
				return record.write(input, ops, fields);
			}
		};
	}

	public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
		return mapCodec(builder).codec();
	}

	/** Names the record type O in the Products that {@code group} gives. */
	public static final class Mu<O> {
		private Mu() {
		}
	}

	/** Gathers the fields of a record of type O. */
	public static final class Instance<O> {
		private Instance() {
		}

		public <T1> Products.P1<Mu<O>, T1> group(RecordCodecBuilder<O, T1> t1) {
			return new Products.P1<>(t1);
		}

		public <T1, T2> Products.P2<Mu<O>, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
			return new Products.P2<>(t1, t2);
		}

		public <T1, T2, T3> Products.P3<Mu<O>, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
				RecordCodecBuilder<O, T3> t3) {
			return new Products.P3<>(t1, t2, t3);
		}

		public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
				RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
			return new Products.P4<>(t1, t2, t3, t4);
		}

		public <T1, T2, T3, T4, T5> Products.P5<Mu<O>, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1,
				RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
			return new Products.P5<>(t1, t2, t3, t4, t5);
		}

		public <T1, T2, T3, T4, T5, T6> Products.P6<Mu<O>, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> t1,
				RecordCodecBuilder<O, T2> t2, RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5,
				RecordCodecBuilder<O, T6> t6) {
			return new Products.P6<>(t1, t2, t3, t4, t5, t6);
		}

		/**
		 * The fields (each of this record type O) joined into one part that reads them all, in
		 * order, and makes an R of their values: what a Product's {@code apply} gives.
		 */
		@SuppressWarnings("unchecked")
		public <R> RecordCodecBuilder<O, R> join(List<? extends RecordCodecBuilder<?, ?>> fields, Function<List<Object>, R> make) {
			List<RecordCodecBuilder<O, Object>> parts = List.copyOf((List<RecordCodecBuilder<O, Object>>) fields);
			return new RecordCodecBuilder<>() {
				@Override
				<T> DataResult<R> read(DynamicOps<T> ops, Map<String, T> input) {
					DataResult<List<Object>> values = DataResult.success(new ArrayList<>());
					for (RecordCodecBuilder<O, Object> part : parts) {
						values = values.flatMap(list -> part.read(ops, input).map(value -> {
							list.add(value);
							return list;
						}));
					}
					return values.map(make);
				}

				@Override
				<T> DataResult<Map<String, T>> write(O whole, DynamicOps<T> ops, Map<String, T> fields) {
					DataResult<Map<String, T>> written = DataResult.success(fields);
					for (RecordCodecBuilder<O, Object> part : parts) {
						written = written.flatMap(map -> part.write(whole, ops, map));
					}
					return written;
				}
			};
		}
	}
}
