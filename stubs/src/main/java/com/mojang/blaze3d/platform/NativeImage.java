// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An image in memory, its pixels as ARGB. */
public class NativeImage implements AutoCloseable {
	private final int width;
	private final int height;
	private final int[] pixels;

	public NativeImage(int width, int height, boolean clear) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public static NativeImage read(InputStream in) throws IOException {
		BufferedImage image = ImageIO.read(in);
		if (image == null) {
			throw new IOException("Not an image");
		}
		NativeImage out = new NativeImage(image.getWidth(), image.getHeight(), false);
		for (int y = 0; y < out.height; y++) {
			for (int x = 0; x < out.width; x++) {
				out.setPixel(x, y, image.getRGB(x, y));
			}
		}
		return out;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPixel(int x, int y) {
		return pixels[y * width + x];
	}

	public void setPixel(int x, int y, int argb) {
		pixels[y * width + x] = argb;
	}

	/**
	 * Closing frees nothing here, unlike the game's NativeImage, which releases the native memory
	 * holding its pixels.
	 */
	@Override
	public void close() {
	}
}
