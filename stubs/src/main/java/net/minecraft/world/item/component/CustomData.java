// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Free-form data a stack carries: a compound tag, never changed in place. */
public final class CustomData {
	public static final CustomData EMPTY = new CustomData(new CompoundTag());
	public static final com.mojang.serialization.Codec<CustomData> CODEC = CompoundTag.CODEC.xmap(CustomData::of, CustomData::copyTag);

	private final CompoundTag tag;

	private CustomData(CompoundTag tag) {
		this.tag = tag;
	}

	public static CustomData of(CompoundTag tag) {
		return new CustomData(tag.copy());
	}

	/** Changes a copy of the stack's data and sets it back; empty data removes the component. */
	public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> change) {
		CustomData data = stack.get(type);
		CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
		change.accept(tag);
		if (tag.isEmpty()) {
			stack.remove(type);
		} else {
			stack.set(type, new CustomData(tag));
		}
	}

	public CompoundTag copyTag() {
		return tag.copy();
	}

	public boolean isEmpty() {
		return tag.isEmpty();
	}

	/** Whether every entry of the given tag is here with the same value. */
	public boolean matchedBy(CompoundTag wanted) {
		for (String key : wanted.keySet()) {
			if (!tag.contains(key)) {
				return false;
			}
			CompoundTag mine = tag.copy();
			CompoundTag theirs = wanted.copy();
			mine.keySet().retainAll(java.util.Set.of(key));
			theirs.keySet().retainAll(java.util.Set.of(key));
			if (!mine.equals(theirs)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof CustomData data && tag.equals(data.tag);
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	@Override
	public String toString() {
		return tag.toString();
	}
}
