// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

/** A range of values, both ends included. */
public record InclusiveRange<T extends Comparable<T>>(T minInclusive, T maxInclusive) {
	public InclusiveRange(T value) {
		this(value, value);
	}

	public boolean isValueInRange(T value) {
		return value.compareTo(minInclusive) >= 0 && value.compareTo(maxInclusive) <= 0;
	}
}
