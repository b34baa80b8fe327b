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

	/** The workers for slow jobs; the stand-in runs them at once, on the thread that asks. */
	public static java.util.concurrent.Executor backgroundExecutor() {
		return Runnable::run;
	}

	/** "type.namespace.path", as translation keys are made from ids. */
	public static String makeDescriptionId(String type, net.minecraft.resources.@org.jspecify.annotations.Nullable Identifier id) {
		return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
	}
}
