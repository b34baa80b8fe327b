// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

/**
 * A number value. The game has one tag class per number type; here one record keeps the number
 * with its own boxed type (Byte for booleans, Integer, Long, Float, Double).
 */
public record NumericTag(Number box) implements Tag {
	@Override
	public NumericTag copy() {
		return this;
	}

	@Override
	public String toString() {
		return box instanceof Byte ? box + "b" : box instanceof Long ? box + "L" : box instanceof Float ? box + "f" : box instanceof Double ? box + "d" : String.valueOf(box);
	}
}
