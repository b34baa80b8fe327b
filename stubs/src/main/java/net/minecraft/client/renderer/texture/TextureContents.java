// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.io.InputStream;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

/** The pixels of a texture read from the resources. */
public record TextureContents(NativeImage image) {
	public static TextureContents load(ResourceManager resources, Identifier id) throws IOException {
		try (InputStream in = resources.getResourceOrThrow(id).open()) {
			return new TextureContents(NativeImage.read(in));
		}
	}
}
