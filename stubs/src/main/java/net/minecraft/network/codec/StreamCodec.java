// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Writes a value to a buffer and reads it back. */
public interface StreamCodec<B, V> {
	V decode(B buffer);

	void encode(B buffer, V value);

	static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
		return new StreamCodec<>() {
			@Override
			public V decode(B buffer) {
				return decoder.apply(buffer);
			}

			@Override
			public void encode(B buffer, V value) {
				encoder.accept(buffer, value);
			}
		};
	}

	default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
		return of((buffer, value) -> encode(buffer, from.apply(value)), buffer -> to.apply(decode(buffer)));
	}

	default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
		return operation.apply(this);
	}

	@FunctionalInterface
	interface CodecOperation<B, S, T> {
		StreamCodec<B, T> apply(StreamCodec<B, S> codec);
	}

	/** The fields in order, then the constructor. */
	@SuppressWarnings("unchecked")
	private static <B, C> StreamCodec<B, C> fields(Function<Object[], C> make, Object... pairs) {
		int n = pairs.length / 2;
		return of((buffer, value) -> {
			for (int i = 0; i < n; i++) {
				((StreamCodec<B, Object>) pairs[2 * i]).encode(buffer, ((Function<C, Object>) pairs[2 * i + 1]).apply(value));
			}
		}, buffer -> {
			Object[] values = new Object[n];
			for (int i = 0; i < n; i++) {
				values[i] = ((StreamCodec<B, Object>) pairs[2 * i]).decode(buffer);
			}
			return make.apply(values);
		});
	}

	@SuppressWarnings("unchecked")
	static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> make) {
		return fields(v -> make.apply((T1) v[0]), c1, g1);
	}

	@SuppressWarnings("unchecked")
	static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, Function2<T1, T2, C> make) {
		return fields(v -> make.apply((T1) v[0], (T2) v[1]), c1, g1, c2, g2);
	}

	@SuppressWarnings("unchecked")
	static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			Function3<T1, T2, T3, C> make) {
		return fields(v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2]), c1, g1, c2, g2, c3, g3);
	}

	@SuppressWarnings("unchecked")
	static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			StreamCodec<? super B, T4> c4, Function<C, T4> g4, Function4<T1, T2, T3, T4, C> make) {
		return fields(v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]), c1, g1, c2, g2, c3, g3, c4, g4);
	}

	@SuppressWarnings("unchecked")
	static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
			StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3,
			StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5,
			Function5<T1, T2, T3, T4, T5, C> make) {
		return fields(v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]),
			c1, g1, c2, g2, c3, g3, c4, g4, c5, g5);
	}

	/**
	 * This stub has no composite for six, seven or eight fields, whereas Minecraft's StreamCodec
	 * has an overload for each of those counts.
	 */
	@SuppressWarnings("unchecked")
	static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> StreamCodec<B, C> composite(
			StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2,
			StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4,
			StreamCodec<? super B, T5> c5, Function<C, T5> g5, StreamCodec<? super B, T6> c6, Function<C, T6> g6,
			StreamCodec<? super B, T7> c7, Function<C, T7> g7, StreamCodec<? super B, T8> c8, Function<C, T8> g8,
			StreamCodec<? super B, T9> c9, Function<C, T9> g9, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> make) {
		return fields(v -> make.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6],
			(T8) v[7], (T9) v[8]), c1, g1, c2, g2, c3, g3, c4, g4, c5, g5, c6, g6, c7, g7, c8, g8, c9, g9);
	}

	interface Function2<A, B, R> {
		R apply(A a, B b);
	}

	interface Function3<A, B, C, R> {
		R apply(A a, B b, C c);
	}

	interface Function4<A, B, C, D, R> {
		R apply(A a, B b, C c, D d);
	}

	interface Function5<A, B, C, D, E, R> {
		R apply(A a, B b, C c, D d, E e);
	}

	interface Function9<A, B, C, D, E, F, G, H, I, R> {
		R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i);
	}
}
