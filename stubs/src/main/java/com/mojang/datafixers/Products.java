// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.datafixers;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * The fields that {@code RecordCodecBuilder.Instance.group} gathers, F naming the record type;
 * {@code apply} makes the record of their values.
 */
public final class Products {
	private Products() {
	}

	/**
	 * This stub keeps each field as a RecordCodecBuilder, not as an App of kind F, and nothing
	 * ties F to the Instance passed to apply; in DataFixerUpper, apply takes an Applicative of
	 * kind F and returns an App.
	 */
	public static final class P1<F, T1> {
		private final RecordCodecBuilder<?, T1> t1;

		public P1(RecordCodecBuilder<?, T1> t1) {
			this.t1 = t1;
		}

		/**
		 * This is the only `and` in the stub, and P2 to P6 have none; DataFixerUpper's products
		 * can also join with single fields and with larger products.
		 */
		public <T2, T3> P3<F, T1, T2, T3> and(P2<F, T2, T3> next) {
			return new P3<>(t1, next.t1, next.t2);
		}

		@SuppressWarnings("unchecked")
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function<T1, R> function) {
			return instance.join(List.of(t1), v -> function.apply((T1) v.get(0)));
		}
	}

	public static final class P2<F, T1, T2> {
		private final RecordCodecBuilder<?, T1> t1;
		private final RecordCodecBuilder<?, T2> t2;

		public P2(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2) {
			this.t1 = t1;
			this.t2 = t2;
		}

		@SuppressWarnings("unchecked")
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> function) {
			return instance.join(List.of(t1, t2), v -> function.apply((T1) v.get(0), (T2) v.get(1)));
		}
	}

	public static final class P3<F, T1, T2, T3> {
		private final RecordCodecBuilder<?, T1> t1;
		private final RecordCodecBuilder<?, T2> t2;
		private final RecordCodecBuilder<?, T3> t3;

		public P3(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3) {
			this.t1 = t1;
			this.t2 = t2;
			this.t3 = t3;
		}

		@SuppressWarnings("unchecked")
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function3<T1, T2, T3, R> function) {
			return instance.join(List.of(t1, t2, t3), v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2)));
		}
	}

	public static final class P4<F, T1, T2, T3, T4> {
		private final RecordCodecBuilder<?, T1> t1;
		private final RecordCodecBuilder<?, T2> t2;
		private final RecordCodecBuilder<?, T3> t3;
		private final RecordCodecBuilder<?, T4> t4;

		public P4(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3, RecordCodecBuilder<?, T4> t4) {
			this.t1 = t1;
			this.t2 = t2;
			this.t3 = t3;
			this.t4 = t4;
		}

		@SuppressWarnings("unchecked")
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function4<T1, T2, T3, T4, R> function) {
			return instance.join(List.of(t1, t2, t3, t4), v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3)));
		}
	}

	public static final class P5<F, T1, T2, T3, T4, T5> {
		private final RecordCodecBuilder<?, T1> t1;
		private final RecordCodecBuilder<?, T2> t2;
		private final RecordCodecBuilder<?, T3> t3;
		private final RecordCodecBuilder<?, T4> t4;
		private final RecordCodecBuilder<?, T5> t5;

		public P5(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3, RecordCodecBuilder<?, T4> t4, RecordCodecBuilder<?, T5> t5) {
			this.t1 = t1;
			this.t2 = t2;
			this.t3 = t3;
			this.t4 = t4;
			this.t5 = t5;
		}

		@SuppressWarnings("unchecked")
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function5<T1, T2, T3, T4, T5, R> function) {
			return instance.join(List.of(t1, t2, t3, t4, t5), v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4)));
		}
	}

	/**
	 * The products stop at six fields in this stub, while DataFixerUpper's go up to sixteen.
	 */
	public static final class P6<F, T1, T2, T3, T4, T5, T6> {
		private final RecordCodecBuilder<?, T1> t1;
		private final RecordCodecBuilder<?, T2> t2;
		private final RecordCodecBuilder<?, T3> t3;
		private final RecordCodecBuilder<?, T4> t4;
		private final RecordCodecBuilder<?, T5> t5;
		private final RecordCodecBuilder<?, T6> t6;

		public P6(RecordCodecBuilder<?, T1> t1, RecordCodecBuilder<?, T2> t2, RecordCodecBuilder<?, T3> t3, RecordCodecBuilder<?, T4> t4, RecordCodecBuilder<?, T5> t5, RecordCodecBuilder<?, T6> t6) {
			this.t1 = t1;
			this.t2 = t2;
			this.t3 = t3;
			this.t4 = t4;
			this.t5 = t5;
			this.t6 = t6;
		}

		@SuppressWarnings("unchecked")
		public <O, R> RecordCodecBuilder<O, R> apply(RecordCodecBuilder.Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, R> function) {
			return instance.join(List.of(t1, t2, t3, t4, t5, t6), v -> function.apply((T1) v.get(0), (T2) v.get(1), (T3) v.get(2), (T4) v.get(3), (T5) v.get(4), (T6) v.get(5)));
		}
	}
}
