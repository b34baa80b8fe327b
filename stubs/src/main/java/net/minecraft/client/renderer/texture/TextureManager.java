// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The textures the client holds, by id. */
public class TextureManager {
	private final Map<Identifier, ReloadableTexture> textures = new HashMap<>();

	public void registerAndLoad(Identifier id, ReloadableTexture texture) {
		textures.put(id, texture);
	}
}
