// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.Collection;

/** A list of values. */
public class ListTag extends ArrayList<Tag> implements Tag {
	public ListTag() {
	}

	public ListTag(Collection<? extends Tag> values) {
		super(values);
	}

	@Override
	public ListTag copy() {
		ListTag copy = new ListTag();
		forEach(tag -> copy.add(tag.copy()));
		return copy;
	}
}
