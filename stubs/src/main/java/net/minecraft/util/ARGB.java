// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.util;

/** Colors packed as 0xAARRGGBB. */
public final class ARGB {
	private ARGB() {
	}

	public static int alpha(int color) {
		return color >>> 24;
	}

	public static int red(int color) {
		return color >> 16 & 0xFF;
	}

	public static int green(int color) {
		return color >> 8 & 0xFF;
	}

	public static int blue(int color) {
		return color & 0xFF;
	}

	public static int color(int alpha, int red, int green, int blue) {
		return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
	}

	/** The color's RGB with the given alpha. */
	public static int color(int alpha, int rgb) {
		return (alpha & 0xFF) << 24 | rgb & 0xFFFFFF;
	}

	public static int opaque(int color) {
		return color | 0xFF000000;
	}

	public static int black(int alpha) {
		return color(alpha, 0, 0, 0);
	}

	/** Blends two colors channel by channel, in sRGB space (as the game does, without gamma). */
	public static int srgbLerp(float t, int from, int to) {
		return color(lerp(t, alpha(from), alpha(to)), lerp(t, red(from), red(to)), lerp(t, green(from), green(to)), lerp(t, blue(from), blue(to)));
	}

	private static int lerp(float t, int from, int to) {
		return Math.round(from + t * (to - from));
	}
}
