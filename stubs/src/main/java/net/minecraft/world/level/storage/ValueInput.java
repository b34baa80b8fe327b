// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;

/** What a block entity or an entity reads back when it loads: named values in a compound tag. */
public class ValueInput {
	private final CompoundTag tag;

	public ValueInput(CompoundTag tag) {
		this.tag = tag;
	}

	public <T> Optional<T> read(String key, Codec<T> codec) {
		return tag.read(key, codec);
	}

	public int getIntOr(String key, int fallback) {
		return tag.getIntOr(key, fallback);
	}

	public boolean getBooleanOr(String key, boolean fallback) {
		return tag.getBooleanOr(key, fallback);
	}

	public String getStringOr(String key, String fallback) {
		return tag.getStringOr(key, fallback);
	}

	public Optional<Integer> getInt(String key) {
		return tag.getInt(key);
	}

	/** The tag being read. */
	public CompoundTag tag() {
		return tag;
	}
}
