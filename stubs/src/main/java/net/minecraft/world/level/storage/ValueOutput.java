// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/** Where a block entity or an entity writes what it saves: named values in a compound tag. */
public class ValueOutput {
	private final CompoundTag tag;

	public ValueOutput(CompoundTag tag) {
		this.tag = tag;
	}

	public <T> void store(String key, Codec<T> codec, T value) {
		tag.store(key, codec, value);
	}

	public void putInt(String key, int value) {
		tag.putInt(key, value);
	}

	public void putBoolean(String key, boolean value) {
		tag.putBoolean(key, value);
	}

	public void putString(String key, String value) {
		tag.putString(key, value);
	}

	public void discard(String key) {
		tag.remove(key);
	}

	/** The tag written so far. */
	public CompoundTag tag() {
		return tag;
	}
}
