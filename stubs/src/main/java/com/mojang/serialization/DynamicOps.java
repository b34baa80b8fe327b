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

	/** The value in another format: maps, lists, strings, booleans and numbers as they are. */
	default <U> U convertTo(DynamicOps<U> outOps, T input) {
		DataResult<Map<String, T>> map = getMap(input);
		if (map.result().isPresent()) {
			Map<String, U> out = new java.util.LinkedHashMap<>();
			map.result().get().forEach((key, value) -> out.put(key, convertTo(outOps, value)));
			return outOps.createMap(out);
		}
		DataResult<Consumer<Consumer<T>>> list = getList(input);
		if (list.result().isPresent()) {
			List<U> out = new java.util.ArrayList<>();
			list.result().get().accept(value -> out.add(convertTo(outOps, value)));
			return outOps.createList(out);
		}
		if (getStringValue(input).result().isPresent()) return outOps.createString(getStringValue(input).result().get());
		// Numbers first: a format without booleans (NBT) reads every number as a flag too.
		if (getNumberValue(input).result().isPresent()) return outOps.createNumeric(getNumberValue(input).result().get());
		if (getBooleanValue(input).result().isPresent()) return outOps.createBoolean(getBooleanValue(input).result().get());
		return outOps.empty();
	}
}
