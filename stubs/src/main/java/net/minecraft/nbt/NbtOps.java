// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

/** The game's binary data format for codecs. */
public class NbtOps implements DynamicOps<Tag> {
	public static final NbtOps INSTANCE = new NbtOps();

	protected NbtOps() {
	}

	@Override
	public Tag empty() {
		return EndTag.INSTANCE;
	}

	@Override
	public Tag createString(String value) {
		return new StringTag(value);
	}

	@Override
	public Tag createNumeric(Number value) {
		// The number keeps its own boxed type, so typed creators such as createInt, which fall
		// through to this method, keep theirs; the game's createNumeric always makes a double tag.
		return new NumericTag(value);
	}

	@Override
	public Tag createBoolean(boolean value) {
		return new NumericTag((byte) (value ? 1 : 0));
	}

	@Override
	public Tag createList(List<Tag> values) {
		return new ListTag(values);
	}

	@Override
	public Tag createMap(Map<String, Tag> values) {
		CompoundTag tag = new CompoundTag();
		values.forEach(tag::put);
		return tag;
	}

	@Override
	public DataResult<String> getStringValue(Tag input) {
		return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<Number> getNumberValue(Tag input) {
		return input instanceof NumericTag n ? DataResult.success(n.box()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(Tag input) {
		return input instanceof NumericTag n ? DataResult.success(n.box().byteValue() != 0) : DataResult.error(() -> "Not a boolean: " + input);
	}

	@Override
	public DataResult<Consumer<Consumer<Tag>>> getList(Tag input) {
		if (input instanceof ListTag list) {
			return DataResult.success(list::forEach);
		}
		return DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<String, Tag>> getMap(Tag input) {
		if (!(input instanceof CompoundTag tag)) {
			return DataResult.error(() -> "Not a map: " + input);
		}
		Map<String, Tag> map = new LinkedHashMap<>();
		tag.keySet().forEach(key -> map.put(key, tag.get(key)));
		return DataResult.success(map);
	}

	@Override
	public String toString() {
		return "NBT";
	}
}
