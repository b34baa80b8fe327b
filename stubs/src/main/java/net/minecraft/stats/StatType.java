// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.stats;

/** A kind of statistic, counted per value (per item, per block). */
public record StatType<T>(String name) {
	public Stat<T> get(T value) {
		return new Stat<>(this, value);
	}
}
