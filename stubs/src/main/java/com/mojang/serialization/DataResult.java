// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** The outcome of encoding or decoding: a value, or an error message (made only when asked for). */
public final class DataResult<R> {
	private final R value;
	private final Supplier<String> error;

	private DataResult(R value, Supplier<String> error) {
		this.value = value;
		this.error = error;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, message);
	}

	public Optional<R> result() {
		return error == null ? Optional.ofNullable(value) : Optional.empty();
	}

	/** The value; on an error, hands the message to {@code onError} and gives nothing. */
	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (error != null) onError.accept(error.get());
		return result();
	}

	public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
		return error == null ? success(function.apply(value)) : error(error);
	}

	public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
		return error == null ? function.apply(value) : error(error);
	}

	/** The value, or an IllegalStateException with the error message. */
	public R getOrThrow() {
		return getOrThrow(IllegalStateException::new);
	}

	public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
		if (error != null) throw exception.apply(error.get());
		return value;
	}

	/** The error message, or null on success. */
	String errorMessage() {
		return error == null ? null : error.get();
	}

	/** This result with {@code prefix} put before its error message. */
	DataResult<R> prefixError(String prefix) {
		return error == null ? this : error(() -> prefix + error.get());
	}

	@Override
	public String toString() {
		return error == null ? "DataResult.success[" + value + "]" : "DataResult.error[" + error.get() + "]";
	}
}
