// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

import java.util.function.LongSupplier;

/** The game's clock and platform. */
public final class Util {
	/** Where the time comes from, in nanoseconds. */
	public static LongSupplier timeSource = System::nanoTime;

	private Util() {
	}

	public enum OS {
		LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN
	}

	/** Milliseconds of a steady clock. */
	public static long getMillis() {
		return timeSource.getAsLong() / 1_000_000L;
	}

	public static OS getPlatform() {
		String name = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
		if (name.contains("win")) return OS.WINDOWS;
		if (name.contains("mac")) return OS.OSX;
		if (name.contains("linux") || name.contains("unix")) return OS.LINUX;
		return OS.UNKNOWN;
	}
}
