// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One data format (JSON, NBT, ...) as the few primitives that codecs build on. Maps have string
 * keys and keep their order. Reads give an error result when the input is not of the kind asked.
 */
public interface DynamicOps<T> {
	/** The empty value: nothing encoded yet. */
	T empty();

	T createString(String value);

	/** A number; a format that has several number types picks by the value's class. */
	T createNumeric(Number value);

	T createBoolean(boolean value);

	T createList(List<T> values);

	T createMap(Map<String, T> values);

	DataResult<String> getStringValue(T input);

	DataResult<Number> getNumberValue(T input);

	DataResult<Boolean> getBooleanValue(T input);

	/** The list's elements: the consumer given gets each in turn. */
	DataResult<Consumer<Consumer<T>>> getList(T input);

	DataResult<Map<String, T>> getMap(T input);
}
