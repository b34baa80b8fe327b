// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** JSON through gson. */
public class JsonOps implements DynamicOps<JsonElement> {
	public static final JsonOps INSTANCE = new JsonOps();

	protected JsonOps() {
	}

	@Override
	public JsonElement empty() {
		return JsonNull.INSTANCE;
	}

	@Override
	public JsonElement createString(String value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createNumeric(Number value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createBoolean(boolean value) {
		return new JsonPrimitive(value);
	}

	@Override
	public JsonElement createList(List<JsonElement> values) {
		JsonArray array = new JsonArray(values.size());
		values.forEach(array::add);
		return array;
	}

	@Override
	public JsonElement createMap(Map<String, JsonElement> values) {
		JsonObject object = new JsonObject();
		values.forEach(object::add);
		return object;
	}

	@Override
	public DataResult<String> getStringValue(JsonElement input) {
		return input instanceof JsonPrimitive p && p.isString()
			? DataResult.success(p.getAsString())
			: DataResult.error(() -> "Not a string: " + input);
	}

	/**
	 * Only a JSON number reads here. DataFixerUpper's JsonOps also reads a JSON boolean as 1 or 0.
	 */
	@Override
	public DataResult<Number> getNumberValue(JsonElement input) {
		return input instanceof JsonPrimitive p && p.isNumber()
			? DataResult.success(p.getAsNumber())
			: DataResult.error(() -> "Not a number: " + input);
	}

	/**
	 * Only a JSON boolean reads here. DataFixerUpper's JsonOps also reads a JSON number as a flag,
	 * where non-zero is true.
	 */
	@Override
	public DataResult<Boolean> getBooleanValue(JsonElement input) {
		return input instanceof JsonPrimitive p && p.isBoolean()
			? DataResult.success(p.getAsBoolean())
			: DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<Consumer<Consumer<JsonElement>>> getList(JsonElement input) {
		if (input instanceof JsonArray array) return DataResult.success(array::forEach);
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
		if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a map: " + input);
		Map<String, JsonElement> map = new LinkedHashMap<>();
		object.entrySet().forEach(e -> map.put(e.getKey(), e.getValue()));
		return DataResult.success(map);
	}

	@Override
	public String toString() {
		return "JSON";
	}
}
