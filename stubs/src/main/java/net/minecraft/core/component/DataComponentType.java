// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.component;

/** A kind of data that an item stack can hold; named by its id. */
public final class DataComponentType<T> {
	private final String id;

	DataComponentType(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
