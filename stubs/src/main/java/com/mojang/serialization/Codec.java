// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** Turns a value of type A into any format's data and back. */
public interface Codec<A> {
	Codec<String> STRING = Codecs.STRING;
	Codec<Integer> INT = Codecs.NUMBER.xmap(Number::intValue, i -> i);
	Codec<Float> FLOAT = Codecs.NUMBER.xmap(Number::floatValue, f -> f);
	Codec<Boolean> BOOL = Codecs.BOOL;

	/** The value read from {@code input}, with what of the input it left over. */
	<T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

	/** {@code input} written onto {@code prefix} (which is {@code ops.empty()} when starting afresh). */
	<T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

	default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
		return decode(ops, input).map(Pair::getFirst);
	}

	default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
		return encode(input, ops, ops.empty());
	}

	default Codec<List<A>> listOf() {
		return new Codecs.ListCodec<>(this);
	}

	/** A list of {@code min} to {@code max} elements. */
	default Codec<List<A>> listOf(int min, int max) {
		Function<List<A>, DataResult<List<A>>> check = list -> list.size() >= min && list.size() <= max
			? DataResult.success(list)
			: DataResult.error(() -> "List must have " + min + " to " + max + " elements, not " + list.size());
		return listOf().flatXmap(check, check);
	}

	/** A required field of a map. */
	default MapCodec<A> fieldOf(String name) {
		return Codecs.required(new Codecs.Field<>(name, this, false));
	}

	/** A field that may be missing; a value that is there must read. */
	default MapCodec<Optional<A>> optionalFieldOf(String name) {
		return new Codecs.Field<>(name, this, false);
	}

	/** A field that may be missing; the default value is left out when encoding. */
	default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		return Codecs.orElse(new Codecs.Field<>(name, this, false), defaultValue);
	}

	/** A field that reads as missing when it is missing or does not read. */
	default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
		return new Codecs.Field<>(name, this, true);
	}

	default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
		return Codecs.orElse(new Codecs.Field<>(name, this, true), defaultValue);
	}

	default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
		return new Codecs.Mapped<>(this, a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
	}

	/** Reading may fail, writing may not. */
	default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends A> from) {
		return new Codecs.Mapped<>(this, to, s -> DataResult.success(from.apply(s)));
	}

	default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<S>> to, Function<? super S, ? extends DataResult<A>> from) {
		return new Codecs.Mapped<>(this, to, from);
	}

	/** An int from {@code min} to {@code max}, both included. */
	static Codec<Integer> intRange(int min, int max) {
		Function<Integer, DataResult<Integer>> check = i -> i >= min && i <= max
			? DataResult.success(i)
			: DataResult.error(() -> "Value " + i + " outside of range [" + min + ":" + max + "]");
		return INT.flatXmap(check, check);
	}
}
