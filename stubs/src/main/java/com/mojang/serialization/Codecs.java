// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/** The codecs behind Codec's and MapCodec's members. */
final class Codecs {
	static final Codec<String> STRING = new Primitive<>(Primitive.Kind.STRING, String.class);
	static final Codec<Number> NUMBER = new Primitive<>(Primitive.Kind.NUMBER, Number.class);
	static final Codec<Boolean> BOOL = new Primitive<>(Primitive.Kind.BOOLEAN, Boolean.class);

	private Codecs() {
	}

	/** {@code value} as the result of writing onto {@code prefix}: only an empty prefix takes it. */
	static <T> DataResult<T> onto(DynamicOps<T> ops, T prefix, T value) {
		return Objects.equals(prefix, ops.empty())
			? DataResult.success(value)
			: DataResult.error(() -> "Cannot write " + value + " onto " + prefix);
	}

	/** A string, number or boolean of the format. */
	record Primitive<A>(Kind kind, Class<A> type) implements Codec<A> {
		enum Kind { STRING, NUMBER, BOOLEAN }

		@Override
		public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
			DataResult<?> read = switch (kind) {
				case STRING -> ops.getStringValue(input);
				case NUMBER -> ops.getNumberValue(input);
				case BOOLEAN -> ops.getBooleanValue(input);
			};
			return read.map(value -> Pair.of(type.cast(value), ops.empty()));
		}

		@Override
		public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
			T value = switch (kind) {
				case STRING -> ops.createString((String) input);
				case NUMBER -> ops.createNumeric((Number) input);
				case BOOLEAN -> ops.createBoolean((Boolean) input);
			};
			return onto(ops, prefix, value);
		}

		@Override
		public String toString() {
			return kind.name();
		}
	}

	/** A list; one element that does not read or write fails the whole list. */
	record ListCodec<A>(Codec<A> element) implements Codec<List<A>> {
		@Override
		public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
			// Any failing element fails the whole list, and only the first failure's message is
			// kept. This stub's results carry no partial value. DataFixerUpper's list codec
			// instead gives an error that still holds the elements that did read, and it reports
			// every failed element.
			return ops.getList(input).flatMap(elements -> {
				List<A> read = new ArrayList<>();
				List<String> errors = new ArrayList<>();
				elements.accept(e -> {
					if (!errors.isEmpty()) return;
					DataResult<A> one = element.parse(ops, e);
					String error = one.errorMessage();
					if (error != null) errors.add("element " + read.size() + ": " + error);
					else read.add(one.result().orElse(null));
				});
				return errors.isEmpty()
					? DataResult.success(Pair.of(Collections.unmodifiableList(read), ops.empty()))
					: DataResult.error(() -> errors.getFirst());
			});
		}

		@Override
		public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
			List<T> out = new ArrayList<>();
			if (!Objects.equals(prefix, ops.empty())) {
				String error = ops.getList(prefix).map(before -> {
					before.accept(out::add);
					return out;
				}).errorMessage();
				if (error != null) return DataResult.error(() -> error);
			}
			for (int i = 0; i < input.size(); i++) {
				DataResult<T> one = element.encodeStart(ops, input.get(i));
				if (one.errorMessage() != null) return one.prefixError("element " + i + ": ");
				out.add(one.result().orElse(null));
			}
			return DataResult.success(ops.createList(out));
		}

		@Override
		public String toString() {
			return "list of " + element;
		}
	}

	/** Another codec's values, turned both ways. */
	record Mapped<A, S>(Codec<A> base, Function<? super A, ? extends DataResult<S>> to,
			Function<? super S, ? extends DataResult<A>> from) implements Codec<S> {
		@Override
		public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
			return base.decode(ops, input).flatMap(read -> to.apply(read.getFirst()).map(s -> Pair.of(s, read.getSecond())));
		}

		@Override
		public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
			return from.apply(input).flatMap(a -> base.encode(a, ops, prefix));
		}

		@Override
		public String toString() {
			return base.toString();
		}
	}

	/** One named field that may be missing; a lenient one also reads as missing when it fails. */
	static final class Field<A> extends MapCodec<Optional<A>> {
		final String name;
		private final Codec<A> codec;
		private final boolean lenient;

		Field(String name, Codec<A> codec, boolean lenient) {
			this.name = name;
			this.codec = codec;
			this.lenient = lenient;
		}

		@Override
		public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
			T value = input.get(name);
			if (value == null) return DataResult.success(Optional.empty());
			DataResult<A> read = codec.parse(ops, value);
			if (lenient && read.errorMessage() != null) return DataResult.success(Optional.empty());
			return read.prefixError(name + ": ").map(Optional::ofNullable);
		}

		@Override
		public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> fields) {
			if (input.isEmpty()) return DataResult.success(fields);
			return codec.encodeStart(ops, input.get()).prefixError(name + ": ").map(value -> {
				fields.put(name, value);
				return fields;
			});
		}

		@Override
		public String toString() {
			return name + ": " + codec;
		}
	}

	/** A field that must be there. */
	static <A> MapCodec<A> required(Field<A> field) {
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				return field.decode(ops, input).flatMap(value -> value.isPresent()
					? DataResult.success(value.get())
					: DataResult.error(() -> "No key " + field.name + " in " + input.keySet()));
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields) {
				return field.encode(Optional.ofNullable(input), ops, fields);
			}

			@Override
			public String toString() {
				return field.toString();
			}
		};
	}

	/** A field read as {@code fallback} when missing, and left out when it holds {@code fallback}. */
	static <A> MapCodec<A> orElse(Field<A> field, A fallback) {
		return new MapCodec<>() {
			@Override
			public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
				return field.decode(ops, input).map(value -> value.orElse(fallback));
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> fields) {
				return field.encode(Objects.equals(input, fallback) ? Optional.empty() : Optional.ofNullable(input), ops, fields);
			}

			@Override
			public String toString() {
				return field + " or " + fallback;
			}
		};
	}
}
