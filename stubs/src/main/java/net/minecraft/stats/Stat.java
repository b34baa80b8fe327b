// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.stats;

/** One statistic: of a kind, about one value. */
public record Stat<T>(StatType<T> type, T value) {
}
